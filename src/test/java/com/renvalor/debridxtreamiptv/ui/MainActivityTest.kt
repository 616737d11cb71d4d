package com.renvalor.debridxtreamiptv.ui

import android.app.Application
import android.os.Looper
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import app.dispatch2.LicenseManager
import app.dispatch2.LockedLicense
import com.debridxtream.tv.R
import com.renvalor.debridxtreamiptv.ui.licensing.ActivationActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun theLauncherIsGatedByTheLicenceAndOpensTheActivationScreen() {
        LicenseManager.instance = null
        val app = ApplicationProvider.getApplicationContext<Application>()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(MainActivity::class.java.name, launch.component!!.className)

        val main = Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(main.licenseManager.statusFlow.value is LockedLicense)
        assertTrue(main.isFinishing)
        val next = shadowOf(main).nextStartedActivity
        assertEquals(ActivationActivity::class.java.name, next.component!!.className)

        val activation = Robolectric.buildActivity(ActivationActivity::class.java, next).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(main.licenseManager.activationCode,
            activation.findViewById<TextView>(R.id.tv_activation_code).text.toString())
        assertTrue(activation.findViewById<TextView>(R.id.tv_activation_status).text.isNotBlank())
    }
}
