/*
 * Checks that DialogDismissClickListener dismisses its dialog before it calls its action with the
 * item it holds.
 */
package app.home

import android.app.Activity
import android.view.View
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.renvalor.debridxtreamiptv.data.model.ContentType
import com.renvalor.debridxtreamiptv.data.model.ContinueWatchingItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DialogDismissClickListenerTest {
    @Test
    fun closesTheSheetBeforeTheActionRuns() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val sheet = BottomSheetDialog(activity, com.debridxtream.tv.R.style.ThemeOverlay_DebridXtream_BottomSheetDialog)
        // The sheet is shown first, so a dismissal can be seen as isShowing turning false.
        sheet.show()
        val item = ContinueWatchingItem("m1", "Film", ContentType.MOVIE)
        // Null means the action never ran, so the later check for false proves that it ran and
        // found the sheet already closed.
        var openWhenRun: Boolean? = null
        // The action records isShowing at the moment it is called and checks that it got the same
        // item.
        val listener = DialogDismissClickListener(sheet, { it: Any? -> openWhenRun = sheet.isShowing; assertEquals(item, it) }, item, 0)
        listener.onClick(View(activity))
        assertEquals(false, openWhenRun)
        assertFalse(sheet.isShowing)
    }
}
