/*
 * A Runnable that gives each child view currently present in one Home row the row key listener
 * through RowFocusManager. The kind value selects the row: 0 is Continue Watching, 1 is recent
 * live, 2 is movies, and any other value is series. Only children that exist when it runs are
 * bound. RowAttachListener binds children attached later. Nothing happens while the manager has no
 * host fragment.
 */
package app.home

import android.view.View
import androidx.recyclerview.widget.RecyclerView

// Sets the row key listener on every child currently in the Home row selected by [kind].
internal class ChildKeyBinder(private val manager: RowFocusManager, private val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            // The host is read once at the start of each run. If it is null, the whole branch
            // returns before any child is touched.
            0 -> { val fragment = manager.host ?: return; for (i in 0 until fragment.continueWatchingRow().childCount)
                manager.attachKeyListener(fragment.continueWatchingRow(), fragment.continueWatchingRow().getChildAt(i), HomeSection.CONTINUE_WATCHING) }
            1 -> { val fragment = manager.host ?: return; for (i in 0 until fragment.recentLiveRow().childCount)
                manager.attachKeyListener(fragment.recentLiveRow(), fragment.recentLiveRow().getChildAt(i), HomeSection.RECENT_LIVE) }
            2 -> { val fragment = manager.host ?: return; for (i in 0 until fragment.moviesRow().childCount)
                manager.attachKeyListener(fragment.moviesRow(), fragment.moviesRow().getChildAt(i), HomeSection.MOVIES) }
            else -> { val fragment = manager.host ?: return; for (i in 0 until fragment.seriesRow().childCount)
                manager.attachKeyListener(fragment.seriesRow(), fragment.seriesRow().getChildAt(i), HomeSection.SERIES) }
        }
    }
}
