/*
 * Adds spacing around the items of a three-column RecyclerView grid, except at positions the
 * caller excludes.
 */
package app.phone.browse

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class GridSpacingDecoration(
    val spacing: Int,
    val isExcluded: (Int) -> Boolean,
) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State,
    ) {
        val pos = parent.getChildAdapterPosition(view)
        // A view that is being removed reports NO_POSITION (-1) and gets no offsets.
        if (pos < 0) return

        // Excluded positions get no offsets
        if (isExcluded(pos)) return

        // With spacing 30: column 0 gets left 0 and right 20, column 1 gets 10 and 10, and column
        // 2 gets 20 and 0. Each gap between columns totals 30, the outer edges stay flush, and
        // bottom = 54.
        val col = pos % 3
        outRect.left = spacing * col / 3
        outRect.right = spacing - spacing * (col + 1) / 3
        outRect.bottom = spacing * 18 / 10
    }
}
