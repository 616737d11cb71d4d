/*
 * Checks how LicenseManager turns values in the license_prefs preferences into a license state. It
 * covers offline grace after the last verification, a trial counted from created_at, and an expiry
 * date with active or inactive status. Each test writes preferences step by step and builds a new
 * manager per check, so every state derives from what is stored at that moment. The last test
 * covers startListening, whose result arrives on the main looper and is read from statusFlow.
 */
package app.dispatch2

import android.content.Context
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LicenseManagerTest {
    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000.
     */
    private val day = 86_400_000L
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val now get() = System.currentTimeMillis()

    @Before
    fun enforced() {
        LicenseManager.instance = null
        prefs { putBoolean("enforce", true).putLong("first_seen_at", now) }
    }

    private fun prefs(edit: android.content.SharedPreferences.Editor.() -> Unit) =
        context.getSharedPreferences("license_prefs", Context.MODE_PRIVATE).edit().apply(edit).commit()

    private fun state(): LicenseState {
        // A new manager per call picks up the preferences written since the previous step.
        val manager = LicenseManager(context)
        // isAllowed must agree with the resolved state: allowed exactly when it is an
        // ActiveLicense.
        assertEquals(manager.resolveLicenseState() is ActiveLicense, manager.isAllowed())
        return manager.resolveLicenseState()
    }

    private fun locked(reason: DenialReason) = state().let { it is LockedLicense && it.reason == reason }

    @Test
    fun graceWindowLocksAfterThreeDaysUnverifiedOrTwoNeverVerified() {
        prefs { putString("status", "active").putString("tier", "gold").putLong("last_verified_at", now - 2 * day) }
        assertEquals(ActiveLicense("gold"), state())
        // Four days since the last verification locks, while the previous step showed two days
        // still pass.
        prefs { putLong("last_verified_at", now - 4 * day) }
        assertTrue(locked(DenialReason.OFFLINE_TOO_LONG))
        // With no verification on record, the age of first_seen_at counts instead, and three days
        // already locks.
        prefs { remove("last_verified_at").putLong("first_seen_at", now - 3 * day) }
        assertTrue(locked(DenialReason.OFFLINE_TOO_LONG))
    }

    @Test
    fun trialRunsSevenDaysFromTheStoredTrialTimeOnly() {
        // Pending with no created_at yet is locked as PENDING rather than starting a trial.
        prefs { putString("status", "pending") }
        assertTrue(locked(DenialReason.PENDING))
        prefs { putLong("created_at", now - day) }
        // One day into the trial gives the premium tier with the second field set to true.
        assertEquals(ActiveLicense("premium", true), state())
        prefs { putLong("created_at", now - 8 * day) }
        assertTrue(locked(DenialReason.TRIAL_ENDED))
        // Edits accumulate within a test, so status is still pending here; adding ever_entitled is
        // enough to deny the trial.
        prefs { putLong("created_at", now - day).putBoolean("ever_entitled", true) }
        assertFalse(state() is ActiveLicense)
    }

    @Test
    fun entitledOnlyWhileActiveAndUnexpired() {
        prefs { putString("status", "active").putString("tier", "normal").putLong("expires_at", now + day) }
        assertEquals(ActiveLicense("normal"), state())
        prefs { putLong("expires_at", now - day) }
        assertTrue(locked(DenialReason.EXPIRED))
        // Status inactive locks as DEACTIVATED even with no expiry stored.
        prefs { putString("status", "inactive").remove("expires_at") }
        assertTrue(locked(DenialReason.DEACTIVATED))
    }

    @Test
    fun aRegisteredDeviceWhoseLicenceDocumentIsGoneOnTheServerIsDeactivated() {
        prefs { putBoolean("doc_created", true).putString("status", "active").putLong("last_verified_at", now) }
        val manager = LicenseManager(context)
        manager.startListening()
        // Idling the main looper lets the listener's result reach statusFlow before it is read.
        shadowOf(Looper.getMainLooper()).idle()
        // The expected locked state carries the manager's own activation code.
        assertEquals(LockedLicense(manager.activationCode, DenialReason.DEACTIVATED), manager.statusFlow.value)
    }
}
