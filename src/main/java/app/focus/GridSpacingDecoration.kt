package app.focus

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import androidx.recyclerview.widget.RecyclerView.State
import androidx.recyclerview.widget.RecyclerView.ItemDecoration

/**
 * RecyclerView decoration that applies uniform spacing between grid items.
 * 
 * @param spanCount Number of columns in the grid
 * @param spacing Spacing in pixels to apply between items
 */
class GridSpacingDecoration(
    private val spanCount: Int,
    private val spacing: Int
) : ItemDecoration() {

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: State
    ) {
        // A position of -1 leaves outRect unchanged.
        val position = parent.getChildAdapterPosition(view)
        if (position == -1) {
            return
        }

        val column = position % spanCount
        
        // Split the spacing between neighbouring columns, with full spacing on the outer edges
        outRect.left = spacing - column * spacing / spanCount
        // With spanCount 3 and spacing 30, the left/right insets are: column 0 gets 30/10, column
        // 1 gets 20/20, column 2 gets 10/30. Every inner gap totals 30, assuming each item spans
        // one column.
        outRect.right = (column + 1) * spacing / spanCount
        
        // Top spacing for first row
        if (position < spanCount) {
            // Only the first row gets a top inset; each later row's gap comes from the bottom
            // inset of the row above.
            outRect.top = spacing
        }
        
        // Bottom spacing for all items
        outRect.bottom = spacing
    }
}
