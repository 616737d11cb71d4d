/*
 * Checks GridSpacingDecoration's item offsets in a six-item, three-column grid with spacing 30.
 */
package app.focus

import android.graphics.Rect
import app.phone.browse.laidOutGrid
import app.phone.browse.offsetsAt
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GridSpacingDecorationTest {
    @Test
    fun fullSpacingOnOuterEdgesAndTopOnlyOnFirstRow() {
        val rv = laidOutGrid(6)
        val deco = GridSpacingDecoration(3, 30)
        // Left falls and right rises by 30 / 3 = 10 per column, so column 0 gets 30 and 10 and
        // column 2 gets 10 and 30; only row 0 gets a top of 30, and every row gets a bottom of 30.
        assertEquals(Rect(30, 30, 10, 30), deco.offsetsAt(rv, 0))
        assertEquals(Rect(20, 0, 20, 30), deco.offsetsAt(rv, 4))
        assertEquals(Rect(10, 0, 30, 30), deco.offsetsAt(rv, 5))
    }
}
