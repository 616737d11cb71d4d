/*
 * Robolectric test of ActivationActivity with LicenseManager.instance cleared. It checks the shown
 * code's format, the install id and the pending status. It also checks that the refused document
 * creation leaves loading off with no doc_created flag. Finally, the retry button must start a new
 * registration while the licence stays locked and the screen stays open.
 */
package com.renvalor.debridxtreamiptv.ui.licensing

import android.os.Looper
import android.widget.TextView
import app.dispatch2.DenialReason
import app.dispatch2.LicenseManager
import app.dispatch2.LockedLicense
import com.debridxtream.tv.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ActivationActivityTest {

    @Test
    fun showsTheCodeAndStatusAndRetryKeepsItLocked() {
        LicenseManager.instance = null
        val activity = Robolectric.buildActivity(ActivationActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        val code = activity.findViewById<TextView>(R.id.tv_activation_code).text.toString()
        assertTrue(code, code.matches(Regex("[A-HJ-NP-Z2-9]{4}-[A-HJ-NP-Z2-9]{4}")))
        assertEquals(activity.manager.activationCode, code)
        assertTrue(activity.findViewById<TextView>(R.id.tv_activation_device).text.contains(activity.manager.installId))
        assertEquals(activity.getString(R.string.c_registering_this_device),
            activity.findViewById<TextView>(R.id.tv_activation_status).text.toString())
        assertEquals(LockedLicense(code, DenialReason.PENDING), activity.manager.statusFlow.value)
        // The missing licence document's creation is refused by the licence server: loading ends, no doc_created.
        assertFalse(activity.manager.loading)
        assertFalse(activity.manager.store.prefs.getBoolean("doc_created", false))

        val before = activity.manager.licenseRegistration
        activity.findViewById<TextView>(R.id.btn_activation_retry).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        // The !== check requires a new registration object rather than the one from the first
        // attempt.
        assertTrue(activity.manager.licenseRegistration.let { it != null && it !== before })

        assertTrue(activity.manager.statusFlow.value is LockedLicense)
        assertFalse(activity.isFinishing)
        // Null means no activity was started, so the locked licence keeps the user on this screen.
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
