/*
 * Checks what starting MainActivity sets up through the repository's initializer: the shared
 * MemoryMonitor is registered in AppHolder, EpgMemoryGuard is among its listeners, and its
 * monitoring job is running. It also checks that a value stored in the unscoped sync_prefs file
 * before start can be read from the repository's preferences and from the file named after the
 * install id.
 */
package repository

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import app.async.AppHolder
import app.async.EpgMemoryGuard
import app.dispatch2.LicenseManager
import app.settings2.CredentialsPrefs
import com.renvalor.debridxtreamiptv.ui.MainActivity
import memory.MemoryMonitor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The start builds the repository, whose initializer starts the memory watch and scopes the sync preferences. */
@RunWith(RobolectricTestRunner::class)
class RepositoryInitializerTest {

    @Test
    fun theStartWatchesMemoryForTheGuideParseAndKeepsSyncPrefsPerInstall() {
        // Clears the shared LicenseManager instance before MainActivity is built.
        LicenseManager.instance = null
        val app = ApplicationProvider.getApplicationContext<Application>()
        // The value is written into the unscoped file before start; finding 42 afterwards in the
        // install's file shows that the start copied it over.
        app.getSharedPreferences("sync_prefs", 0).edit().putLong("last_sync_time", 42L).commit()

        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()

        val monitor = MemoryMonitor.getInstance(app)
        // The same instance, not merely an equal one: AppHolder holds the monitor that getInstance
        // returns.
        assertSame(monitor, AppHolder.monitor)
        assertTrue(EpgMemoryGuard in monitor.listeners)
        assertTrue(monitor.monitorJob!!.isActive)
        // The install's own file, handed the earlier values once.
        assertEquals(42L, main.repository.prefs.getLong("last_sync_time", 0))
        // The scoped file's name is the old name followed by "_" and this install's id.
        val scoped = app.getSharedPreferences("sync_prefs_" + CredentialsPrefs(app).installId(), 0)
        assertEquals(42L, scoped.getLong("last_sync_time", 0))
    }
}
