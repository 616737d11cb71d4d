package app.series

import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import binding.SummaryHolder
import restore.RestoreGuard

/**
 * Puts focus back where the series tab left it ([FocusRestorer]): mode 0 the grid's series of
 * [FocusRestorer.itemId] (or its saved position), 1 the chip row's first chip, 2 the grid's first
 * series, 3 the category list's saved category. The guard's tag is released once focus is placed.
 */
class SeriesRestoreTask(private val restorer: FocusRestorer, private val mode: Int) : Runnable {
    override fun run() {
        val views = restorer.binding as SummaryHolder
        val target: View? = when (mode) {
            0 -> (views.grid as RecyclerView).let { grid ->
                val position = restorer.itemPos.takeIf { it >= 0 } ?: 0
                grid.findViewHolderForAdapterPosition(position)?.itemView ?: run {
                    grid.scrollToPosition(position)
                    grid.post(SeriesRestoreTask(restorer, 2))
                    null
                }
            }
            1 -> (views.container as LinearLayout).getChildAt(0)
            2 -> (views.grid as RecyclerView).let { grid ->
                grid.findViewHolderForAdapterPosition(restorer.itemPos.coerceAtLeast(0))?.itemView ?: grid.getChildAt(0)
            }
            else -> (views.list as RecyclerView).let { list ->
                list.findViewHolderForAdapterPosition(restorer.categoryPos.coerceAtLeast(0))?.itemView ?: list.getChildAt(0)
            }
        }
        if (target != null && target.requestFocus()) {
            restorer.restorePending = false
            if (RestoreGuard.activeTag == "SERIES_RESTORE") RestoreGuard.activeTag = null
        }
    }
}
