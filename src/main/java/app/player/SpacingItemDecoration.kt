/*
 * Pulls every item after the first up by the controller's itemHeight so that consecutive episode
 * items overlap.
 */
package app.player

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * RecyclerView ItemDecoration for overlapping episode items.
 */
class SpacingItemDecoration(val config: EpisodeBrowserController) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        val position = parent.getChildAdapterPosition(view)
        // Example: with itemHeight 40, item 1 gets top -40 and overlaps item 0. Position 0 and a
        // detached view (NO_POSITION, -1) get 0.
        outRect.top = if (position > 0) -config.itemHeight else 0
    }
}
