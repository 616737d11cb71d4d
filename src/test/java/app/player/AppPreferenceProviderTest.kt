/*
 * Checks AppPreferenceProvider, which the tests call as a function after choosing what it yields
 * with an integer. Index 0 gives a diagnostics flag read from the "iptv_settings" file; index 1
 * gives a preferences store.
 */
package app.player

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import app.settings2.MemoryPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppPreferenceProviderTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun diagnosticsCountOnlyOnceAnsweredAndNotTurnedOff() {
        val prefs = context.getSharedPreferences("iptv_settings", Context.MODE_PRIVATE)
        val provider = AppPreferenceProvider(context, 0)
        // With nothing stored the flag is false. It becomes true once "diagnostics_answered" is
        // set, and an explicit "diagnostics_enabled" of false turns it off again.
        assertEquals(false, provider())
        prefs.edit().putBoolean("diagnostics_answered", true).commit()
        assertEquals(true, provider())
        prefs.edit().putBoolean("diagnostics_enabled", false).commit()
        assertEquals(false, provider())
    }

    @Test
    fun debridPrefsFallBackToMemoryWithoutAKeystore() {
        // With no keystore present, the provider is expected to return an in-memory
        // MemoryPreferences.
        assertTrue(AppPreferenceProvider(context, 1)() is MemoryPreferences)
    }
}
