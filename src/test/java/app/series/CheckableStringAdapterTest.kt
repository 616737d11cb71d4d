/*
 * Checks that CheckableStringAdapter appends " ✓" only to the label equal to the selected string.
 * It also checks that the mark is cleared when a row's view is reused for another position, and
 * that nothing is marked when the selection is null.
 */
package app.series

import android.widget.FrameLayout
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CheckableStringAdapterTest {

    @Test
    fun onlyTheSelectedRowIsCheckedEvenInAReusedView() {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        val parent = FrameLayout(context)
        val adapter = CheckableStringAdapter(context, arrayOf("Season 1", "Season 2"), "Season 2")

        val row = adapter.getView(1, null, parent) as TextView
        assertEquals("Season 2 ✓", row.text.toString())
        // Row 1's view is reused for position 0, so the mark must be removed, not left in place.
        val reused = adapter.getView(0, row, parent) as TextView
        assertEquals("Season 1", reused.text.toString())

        val none = CheckableStringAdapter(context, arrayOf("Season 1"), null)
        assertEquals("Season 1", (none.getView(0, null, parent) as TextView).text.toString())
    }
}
