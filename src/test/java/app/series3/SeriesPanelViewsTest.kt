/*
 * Checks two small view helpers under Robolectric. A focus listener paints a solid color
 * background on a season row, and a runnable hides or shows a panel depending on its second
 * argument. Each test calls the helper directly on a bare view, then reads back the background
 * color, or the visibility and horizontal translation.
 */
package app.series3

import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.LinearLayout
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class SeriesPanelViewsTest {
    private val context = ApplicationProvider.getApplicationContext<android.content.Context>()

    /**
     * Works only once a listener has set a ColorDrawable background; a view with any other
     * background would fail the cast.
     */
    private fun color(v: View) = (v.background as ColorDrawable).color

    @Test
    fun seasonRowTintShowsFocusThenSelectionElseNothing() {
        val row = View(context)
        // With the selected flag set, gaining focus gives one tint and losing it gives a second; a
        // row that is not selected loses focus to color 0.
        FocusHighlightListener(true).onFocusChange(row, true)
        assertEquals(0x2400F0FF, color(row))
        FocusHighlightListener(true).onFocusChange(row, false)
        assertEquals(0x1400F0FF, color(row))
        FocusHighlightListener(false).onFocusChange(row, false)
        assertEquals(0, color(row))
    }

    @Test
    fun streamsPanelHidesInPlaceAndSlidesBackInFromItsWidth() {
        val panel = LinearLayout(context)
        panel.layout(0, 0, 300, 100)
        panel.translationX = 40f
        // Mode 0 hides the panel and also resets its offset, so the 40 px shift does not carry
        // into the next show.
        VisibilityRunnable(panel, 0).run()
        assertEquals(View.GONE, panel.visibility)
        assertEquals(0f, panel.translationX)

        panel.visibility = View.VISIBLE
        // Mode 1 first places the panel its own laid-out width (300) to the right and then
        // animates it back. Idling the looper for 300 ms lets it reach 0.
        VisibilityRunnable(panel, 1).run()
        assertEquals(300f, panel.translationX)
        ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS)
        assertEquals(0f, panel.translationX)
    }
}
