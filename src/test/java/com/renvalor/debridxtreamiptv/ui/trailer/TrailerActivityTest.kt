/*
 * Robolectric test of TrailerActivity's fallback. Started via createIntent with a short YouTube
 * link, it loads the first page from candidateUrls into its WebView. Each time 10 seconds of
 * main-looper time pass, it moves on to the next candidate. Once the third candidate also times
 * out, the overlay message becomes visible.
 */
package com.renvalor.debridxtreamiptv.ui.trailer

import android.os.Looper
import android.view.View
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The trailer screen started the way the detail screens start it. */
@RunWith(RobolectricTestRunner::class)
class TrailerActivityTest {

    @Test
    fun loadsTheEmbedPageThenFallsBackWhenNothingPlaysWithinTenSeconds() {
        val intent = TrailerActivity.createIntent(ApplicationProvider.getApplicationContext(), "https://youtu.be/abcDEF12345")
        val activity = Robolectric.buildActivity(TrailerActivity::class.java, intent).setup().get()
        // The same list the activity builds from the video id, so the test can check the order in
        // which the pages are loaded.
        val urls = TrailerActivity.candidateUrls("abcDEF12345")
        // Runs the posted first load; no playback is reported here, so each further 10 seconds
        // triggers the next fallback.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(urls[0], shadowOf(activity.webView).lastLoadedUrl)

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        assertEquals(urls[1], shadowOf(activity.webView).lastLoadedUrl)

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        assertEquals(urls[2], shadowOf(activity.webView).lastLoadedUrl)
        // Every page timed out: the screen says so.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        assertEquals(View.VISIBLE, activity.overlayMessage.visibility)
    }
}
