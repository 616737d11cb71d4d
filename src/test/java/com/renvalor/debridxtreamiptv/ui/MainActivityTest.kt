/*
 * Robolectric tests of MainActivity in three situations. With no licence, it finishes and hands
 * off to ActivationActivity, which shows the same activation code. The search key starts voice
 * recognition, whose results open the search fragment and then refill it. The startup job stores a
 * network quality measured against a local Xtream stub server 30 seconds after it starts. Each
 * test clears LicenseManager.instance first, so licence state from one test does not carry into
 * the next. Time is driven by idling Robolectric's main looper, with waitFor added where the
 * result also needs network work to finish.
 */
package com.renvalor.debridxtreamiptv.ui

import android.app.Application
import android.os.Bundle
import android.os.Looper
import android.speech.SpeechRecognizer
import android.view.KeyEvent
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import androidx.lifecycle.lifecycleScope
import app.dispatch.SearchFragment
import app.dispatch2.LicenseManager
import app.network.NetworkQuality
import app.settings2.CredentialsPrefs
import app.setup.StartupTasksJob
import app.dispatch2.LockedLicense
import com.debridxtream.tv.R
import com.renvalor.debridxtreamiptv.ui.licensing.ActivationActivity
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowSpeechRecognizer
import testing.waitFor
import xtream.XtreamStubServer
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun theLauncherIsGatedByTheLicenceAndOpensTheActivationScreen() {
        LicenseManager.instance = null
        val app = ApplicationProvider.getApplicationContext<Application>()
        // The manifest's launcher intent must resolve to MainActivity, so the activity below is
        // started exactly as the launcher would start it.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(MainActivity::class.java.name, launch.component!!.className)

        val main = Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()
        // Runs the work that setup posted to the main thread before the licence state is read.
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(main.licenseManager.statusFlow.value is LockedLicense)
        assertTrue(main.isFinishing)
        // nextStartedActivity pops the intent the activity started, which shows where the hand-off
        // went.
        val next = shadowOf(main).nextStartedActivity
        assertEquals(ActivationActivity::class.java.name, next.component!!.className)

        val activation = Robolectric.buildActivity(ActivationActivity::class.java, next).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // The activation screen displays the same code that the launcher's licence manager holds.
        assertEquals(main.licenseManager.activationCode,
            activation.findViewById<TextView>(R.id.tv_activation_code).text.toString())
        assertTrue(activation.findViewById<TextView>(R.id.tv_activation_status).text.isNotBlank())
    }

    /**
     * Delivers phrase as a speech result to the most recent SpeechRecognizer the app created, then
     * idles the main looper so its handling finishes. A recognizer must already exist, which the
     * search key press provides.
     */
    private fun speak(phrase: String) {
        Shadow.extract<ShadowSpeechRecognizer>(ShadowSpeechRecognizer.getLatestSpeechRecognizer())
            .triggerOnResults(Bundle().apply { putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, arrayListOf(phrase)) })
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun theSearchKeyStartsAVoiceSearchWhosePhraseOpensThenFeedsTheSearchScreen() {
        LicenseManager.instance = null
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The startup job runs in the activity's lifecycleScope before the search key is sent.
        main.lifecycleScope.launch { StartupTasksJob(main, 0).execute() }
        // onKeyDown returning true means the activity consumed the search key and started voice
        // recognition.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_SEARCH, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SEARCH)))

        speak("news")
        val search = main.supportFragmentManager.findFragmentById(R.id.content_container) as SearchFragment
        assertEquals("news", search.searchQuery)
        // With the screen open, the next phrase goes into it, upper-cased like its keyboard.
        speak("sport")
        // The same fragment instance is still in the container, so the second phrase updated it
        // rather than opening a new screen.
        assertEquals(search, main.supportFragmentManager.findFragmentById(R.id.content_container))
        assertEquals("SPORT", search.searchQuery)
    }

    @Test
    fun theNetworkIsMeasuredAgainstTheServer30SecondsAfterTheStart() {
        // The finally block stops the server even when an assertion fails.
        val server = XtreamStubServer(File("../stubs/xtream/xtream-data.json"), 0).start()
        try {
            LicenseManager.instance = null
            val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            // The credentials are saved before the startup job runs, so the measurement targets
            // this server with the demo login.
            CredentialsPrefs(main).save(server.baseUrl, "demo", "demo123")
            main.lifecycleScope.launch { StartupTasksJob(main, 1).execute() }
            // At 29 seconds of looper time nothing is stored yet; one more second reaches the
            // 30-second mark.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29))
            assertNull(main.iptvSettings.settings.getString("network_quality", null))

            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            // The measurement makes a real request, so this polls until the preference appears
            // instead of relying on the looper alone.
            waitFor { main.iptvSettings.settings.getString("network_quality", null) != null }
            // valueOf throws IllegalArgumentException unless the stored string names a
            // NetworkQuality constant, so this line is the check on the value.
            NetworkQuality.valueOf(main.iptvSettings.settings.getString("network_quality", null)!!)
        } finally {
            server.stop()
        }
    }
}
