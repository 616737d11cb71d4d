/*
 * Checks how IptvSettings names its preference keys per account. Before any credentials are saved
 * a key is used as given. Once CredentialsPrefs holds an account, the key gets an underscore and a
 * non-empty suffix that depends on that account. clearLiveSelection removes only the keys of the
 * account stored at that moment from the iptv_settings file.
 */
package app.settings2

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class IptvSettingsTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun keysAreScopedToTheSignedInAccountOnlyOnceOneIsStored() {
        val settings = IptvSettings(context)
        // No account is stored yet, so the key comes back unchanged.
        assertEquals("last_live_stream_id", settings.scopedKey("last_live_stream_id"))

        CredentialsPrefs(context).save("http://127.0.0.1:8080", "alice", "secret")
        val scoped = settings.scopedKey("last_live_stream_id")
        // Only the prefix and a non-empty suffix are checked; the suffix's exact form is left
        // open.
        assertTrue(scoped.startsWith("last_live_stream_id_") && scoped.length > "last_live_stream_id_".length)

        CredentialsPrefs(context).save("http://127.0.0.1:8080", "bob", "secret")
        // Server and password are the same and only the user name differs; that alone changes the
        // scoped key.
        assertTrue(scoped != settings.scopedKey("last_live_stream_id"))
    }

    @Test
    fun clearLiveSelectionRemovesOnlyTheCurrentAccountsKeys() {
        val settings = IptvSettings(context)
        val file = context.getSharedPreferences("iptv_settings", Context.MODE_PRIVATE)
        CredentialsPrefs(context).save("http://127.0.0.1:8080", "alice", "a")
        val aliceStream = settings.scopedKey("last_live_stream_id")
        val aliceCategory = settings.scopedKey("last_live_category_id")
        // The first account's keys are computed before the second account replaces it as the
        // stored one.
        CredentialsPrefs(context).save("http://127.0.0.1:8080", "bob", "b")
        val bobStream = settings.scopedKey("last_live_stream_id")
        file.edit().putString(aliceStream, "1").putString(aliceCategory, "2").putString(bobStream, "3").commit()

        // Runs while the second account is stored, so only its key is removed and both values of
        // the first account stay.
        settings.clearLiveSelection()

        assertFalse(file.contains(bobStream))
        assertEquals("1", file.getString(aliceStream, null))
        assertEquals("2", file.getString(aliceCategory, null))
    }
}
