/*
 * Checks that GridSpacingDecoration splits horizontal spacing across a three-column grid and gives
 * excluded positions no offsets. The helpers lay out a real grid and query the offsets for the
 * child at a given position.
 */
package app.phone.browse

import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A laid-out three-column grid whose children the decorations are asked about. */
fun laidOutGrid(count: Int): RecyclerView {
    val rv = RecyclerView(ApplicationProvider.getApplicationContext())
    rv.layoutManager = GridLayoutManager(rv.context, 3)
    rv.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            object : RecyclerView.ViewHolder(View(parent.context).apply { minimumHeight = 10 }) {}
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) = Unit
        override fun getItemCount() = count
    }
    // At 300 px wide, each of the three columns is 100 px. Layout attaches the children that
    // findViewByPosition needs.
    rv.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY))
    rv.layout(0, 0, 300, 600)
    return rv
}

/**
 * Throws if the position has no laid-out view; a fresh RecyclerView.State is passed each time.
 */
fun RecyclerView.ItemDecoration.offsetsAt(rv: RecyclerView, pos: Int): Rect =
    Rect().also { getItemOffsets(it, rv.layoutManager!!.findViewByPosition(pos)!!, rv, RecyclerView.State()) }

@RunWith(RobolectricTestRunner::class)
class GridSpacingDecorationTest {
    @Test
    fun splitsSpacingOverThreeColumnsAndSkipsExcluded() {
        val rv = laidOutGrid(6)
        val deco = GridSpacingDecoration(30) { it == 4 }
        // With spacing 30 over 3 columns, the left/right pairs are 0/20, 10/10 and 20/0 for
        // columns 0, 1 and 2. Position 5 sits in column 2.
        assertEquals(Rect(0, 0, 20, 54), deco.offsetsAt(rv, 0))
        assertEquals(Rect(10, 0, 10, 54), deco.offsetsAt(rv, 1))
        assertEquals(Rect(20, 0, 0, 54), deco.offsetsAt(rv, 5))
        // Position 4 matches the exclusion predicate, so every side is 0.
        assertEquals(Rect(), deco.offsetsAt(rv, 4))
    }
}
