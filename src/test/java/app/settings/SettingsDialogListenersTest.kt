/*
 * Checks the click listeners used by settings dialogs and the focus highlight for settings rows. A
 * recording DialogInterface logs cancel and dismiss calls into a shared list, so each test can
 * compare their order with the action's own entry. The highlight test reads the row background
 * back as a GradientDrawable.
 */
package app.settings

import android.content.DialogInterface
import android.graphics.drawable.GradientDrawable
import android.view.View
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SettingsDialogListenersTest {

    /**
     * DialogInterface declares just these two methods, so every call a listener makes on the
     * dialog ends up in the log.
     */
    private class RecordingDialog(val log: MutableList<String>) : DialogInterface {
        override fun cancel() { log += "cancel" }
        override fun dismiss() { log += "dismiss" }
    }

    @Test
    fun buttonKindZeroActsWithoutDismissingAndOtherKindsDismissFirst() {
        val log = mutableListOf<String>()
        // Kind 0 runs the action and leaves the dialog open; kind 1 dismisses before acting, as
        // the order in the log shows.
        DialogButtonListener(0) { log += "act"; Unit }.onClick(RecordingDialog(log), DialogInterface.BUTTON_POSITIVE)
        assertEquals(listOf("act"), log)
        log.clear()
        DialogButtonListener(1) { log += "act"; Unit }.onClick(RecordingDialog(log), DialogInterface.BUTTON_POSITIVE)
        assertEquals(listOf("dismiss", "act"), log)
        log.clear()
        // With kind 3 and button 0, the listener does nothing but dismiss.
        DismissClickListener(3).onClick(RecordingDialog(log), 0)
        assertEquals(listOf("dismiss"), log)
    }

    @Test
    fun settingsRowsGetARoundedHighlightOnlyWhileFocused() {
        val row = View(ApplicationProvider.getApplicationContext())
        // With 2f the focused highlight has a 16f corner radius and a fixed fill color. Losing
        // focus removes the background entirely rather than leaving a transparent one.
        FocusHighlightListener(2f).onFocusChange(row, true)
        val highlight = row.background as GradientDrawable
        assertEquals(16f, highlight.cornerRadius)
        assertTrue(highlight.color!!.defaultColor == 0x1A00F0FF)
        FocusHighlightListener(2f).onFocusChange(row, false)
        assertNull(row.background)
    }
}
