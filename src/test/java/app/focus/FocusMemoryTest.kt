/*
 * Checks that FocusMemory.saveFocus stores the id of the container's focused view in focusIds
 * under that container. The stored id is left alone when the focused view has no id.
 */
package app.focus

import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FocusMemoryTest {
    @Test
    fun savesFocusedViewIdAndKeepsItWhenFocusHasNoId() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val container = FrameLayout(activity)
        // Only this view gets an id; the other keeps View.NO_ID.
        val withId = View(activity).apply { id = 7; isFocusable = true }
        val noId = View(activity).apply { isFocusable = true }
        container.addView(withId); container.addView(noId)
        activity.setContentView(container)
        withId.requestFocus()
        FocusMemory.saveFocus(container)
        assertEquals(7, FocusMemory.focusIds[container])
        noId.requestFocus()
        FocusMemory.saveFocus(container)
        // Saving while the id-less view is focused keeps 7 instead of overwriting it with NO_ID.
        assertEquals(7, FocusMemory.focusIds[container])
    }
}
