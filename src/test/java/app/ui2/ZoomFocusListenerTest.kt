/*
 * Checks ZoomFocusListener. On focus, the view animates to the given scale on both axes and a z of
 * 12; on losing focus, it returns to scale 1 and z 0. A second of main-looper time runs each time,
 * so the animations finish before the values are read. The wrapped listener receives each focus
 * flag in order.
 */
package app.ui2

import android.view.View
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class ZoomFocusListenerTest {
    @Test
    fun focusZoomsAndRaisesTheCardThenHandsOn() {
        val card = View(ApplicationProvider.getApplicationContext())
        val seen = mutableListOf<Boolean>()
        val listener = ZoomFocusListener(1.1f) { _, hasFocus -> seen += hasFocus }

        listener.onFocusChange(card, true)
        ShadowLooper.idleMainLooper(1000, java.util.concurrent.TimeUnit.MILLISECONDS)
        assertEquals(1.1f, card.scaleX, 0.001f)
        assertEquals(1.1f, card.scaleY, 0.001f)
        assertEquals(12f, card.z, 0.001f)

        listener.onFocusChange(card, false)
        ShadowLooper.idleMainLooper(1000, java.util.concurrent.TimeUnit.MILLISECONDS)
        assertEquals(1.0f, card.scaleX, 0.001f)
        assertEquals(0f, card.z, 0.001f)
        assertEquals(listOf(true, false), seen)
    }
}
