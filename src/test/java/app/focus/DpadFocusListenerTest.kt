/*
 * Checks that DpadFocusListener, attached with 0 as its second argument, handles a right press on
 * the last of three side-by-side views. Focus should move to the first view, and the key should be
 * reported as consumed.
 */
package app.focus

import android.app.Activity
import android.view.KeyEvent
import android.view.View
import android.widget.LinearLayout
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import android.os.Looper

@RunWith(RobolectricTestRunner::class)
class DpadFocusListenerTest {
    @Test
    fun wrapModeMovesFromRightEdgeToLeftmostItem() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val root = LinearLayout(activity)
        val items = List(3) { View(activity).apply { isFocusable = true } }
        // LinearLayout defaults to horizontal, so the three 100-pixel views sit in a row with
        // items[2] at the right edge.
        items.forEach { root.addView(it, LinearLayout.LayoutParams(100, 100)) }
        activity.setContentView(root)
        // Idling runs the pending layout pass, so the views have positions before focus moves.
        shadowOf(Looper.getMainLooper()).idle()
        items[2].requestFocus()
        val listener = DpadFocusListener(root, 0)
        val handled = listener.onKey(items[2], KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT))
        // A true return tells the view system the key event was consumed.
        assertTrue(handled)
        assertTrue(items[0].isFocused)
    }
}
