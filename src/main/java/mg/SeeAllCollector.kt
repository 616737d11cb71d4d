/*
 * Renders each ContentState on the see-all screen as a spinner, an error message or the grid. For
 * a loaded state it refills the adapter's list in place and sends range notifications worked out
 * from the old and new sizes. It also sends one notification for the trailing load-more row when
 * hasMore flips. It then scrolls to the activity's restored position once layout runs, if that
 * index is loaded. A loading state shows the spinner only while the adapter reports no items, so
 * existing items stay visible.
 */
package mg

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.renvalor.debridxtreamiptv.ui.debrid.seeall.DebridSeeAllActivity

import kotlinx.coroutines.flow.FlowCollector

class SeeAllCollector(
    private val activity: DebridSeeAllActivity,
    private val recyclerView: RecyclerView,
    private val layoutManager: GridLayoutManager,
    private val progressBar: ProgressBar,
    private val messageView: TextView
) : FlowCollector<ContentState> {
    override suspend fun emit(state: ContentState) {
        when (state) {
            is ContentLoaded -> {
                progressBar.setVisibility(View.GONE)
                messageView.setVisibility(View.GONE)
                recyclerView.setVisibility(View.VISIBLE)
                val adapter = activity.adapter
                val newItems = state.items
                val hasMore = state.canLoadMore
                // The adapter's own list is cleared and refilled below, so its size is read first.
                val previousItems = adapter.items
                val before = previousItems.size
                val after = newItems.size
                previousItems.clear()
                previousItems.addAll(newItems)
                val previousHasMore = adapter.hasMore
                adapter.hasMore = hasMore
                // The first fill gets a full refresh instead of range events.
                if (before == 0) {
                    adapter.notifyDataSetChanged()
                } else {
                    when {
                        // For example, going from 20 items to 40 inserts 20 at position 20; an
                        // equal size rebinds every position.
                        after > before -> adapter.notifyItemRangeInserted(before, after - before)
                        after < before -> adapter.notifyItemRangeRemoved(after, before - after)
                        else -> adapter.notifyItemRangeChanged(0, after, null)
                    }
                    // The load-more row sits right after the items
                    if (previousHasMore != hasMore) {
                        // With 40 items, the load-more row sits at position 40.
                        if (hasMore) adapter.notifyItemRangeInserted(after, 1)
                        else adapter.notifyItemRangeRemoved(after, 1)
                    }
                }
                // -1 means no saved position; the bounds check skips indices not yet loaded. post
                // defers the scroll until after the layout caused by the notifications, and 200 is
                // the pixel offset from the top edge.
                if (activity.restoredPosition != -1 && activity.restoredPosition < newItems.size) {
                    recyclerView.post({ layoutManager.scrollToPositionWithOffset(activity.restoredPosition, 200) })
                }
            }
            is ErrorState -> {
                progressBar.setVisibility(View.GONE)
                recyclerView.setVisibility(View.GONE)
                messageView.setVisibility(View.VISIBLE)
                // The message comes from the exception, or from the view model's default text.
                messageView.setText(state.message)
            }
            LoadingState -> {
                val adapter = activity.adapter
                // A reload over existing items keeps the grid on screen instead of swapping in the
                // spinner.
                if (adapter.itemCount == 0) {
                    progressBar.setVisibility(View.VISIBLE)
                    messageView.setVisibility(View.GONE)
                    recyclerView.setVisibility(View.GONE)
                }
            }
        }
    }
}
