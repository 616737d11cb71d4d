/*
 * Checks that PopupItemClickListener passes the array entry at the clicked position to its
 * callback and then dismisses the ListPopupWindow. The popup is anchored and shown in a real
 * activity first, so isShowing can be seen turning from true to false.
 */
package app.series

import android.app.Activity
import android.widget.ArrayAdapter
import android.widget.FrameLayout
import android.widget.ListPopupWindow
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PopupItemClickListenerTest {

    @Test
    fun pickingASeasonHandsOnItsLabelAndClosesThePicker() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val anchor = FrameLayout(activity)
        activity.setContentView(anchor)
        val seasons = arrayOf("Season 1", "Season 2")
        val popup = ListPopupWindow(activity)
        popup.anchorView = anchor
        popup.setAdapter(ArrayAdapter(activity, android.R.layout.simple_list_item_1, seasons))
        popup.show()
        assertTrue(popup.isShowing)

        val picked = mutableListOf<Any?>()
        // The parent and clicked view are null, so the label has to come from the seasons array at
        // position 1, which is "Season 2".
        PopupItemClickListener({ s: Any? -> picked += s }, seasons, popup).onItemClick(null, null, 1, 1L)
        assertEquals(listOf<Any?>("Season 2"), picked)
        assertFalse(popup.isShowing)
    }
}
