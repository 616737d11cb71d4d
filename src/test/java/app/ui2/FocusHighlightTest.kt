/*
 * Checks that FocusHighlight.applyFocusScale wraps the view's existing focus listener instead of
 * replacing it. After a focus gain and a second of main-looper time for the animation, the view
 * has the given scale. The earlier listener still received the event, exactly once.
 */
package app.ui2

import android.view.View
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class FocusHighlightTest {
    @Test
    fun applyFocusScaleKeepsTheListenerAlreadySet() {
        val card = View(ApplicationProvider.getApplicationContext())
        val seen = mutableListOf<Boolean>()
        card.setOnFocusChangeListener { _, hasFocus -> seen += hasFocus }

        FocusHighlight.applyFocusScale(card, 1.2f)
        card.onFocusChangeListener.onFocusChange(card, true)
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS)

        assertEquals(1.2f, card.scaleX, 0.001f)
        assertEquals(listOf(true), seen)
    }
}
