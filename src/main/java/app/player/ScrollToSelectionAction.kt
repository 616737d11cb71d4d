/*
 * Scrolls a RecyclerView to the panel's current selection when invoked. For the channel list, it
 * posts a TaskRunner on the view to do the work, and only when the channel adapter has items. For
 * the category list, it finds the selected category's position itself, jumps there, and then posts
 * a ScrollToPositionRunnable for the same position.
 */
package app.player

import androidx.recyclerview.widget.RecyclerView
import app.dispatch.TaskRunner

// Scrolls a panel list to its selected entry; `kind` picks the channel or the category list.
class ScrollToSelectionAction(
    val owner: PlaybackSession,
    val view: RecyclerView,
    val kind: Int,
) : kotlin.jvm.functions.Function0<Unit> {
    override fun invoke() {
        when (kind) {
            CHANNEL -> {
                val adapter = owner.channelAdapter
                // An empty channel list posts nothing, so the view is left where it is.
                if (adapter.itemCount > 0) {
                    view.post(TaskRunner(6, owner, view))
                }
            }
            else -> {
                val adapter = owner.categoryAdapter
                val selectedId = adapter.selectedId
                val index = if (selectedId == null) {
                    -1
                } else {
                    adapter.currentList.indexOfFirst { it.category_id == selectedId }
                }
                // A null selected id, or one missing from the list, gives -1, which becomes
                // position 0, so the list scrolls to the top.
                val position = index.coerceAtLeast(0)
                val recycler = view
                recycler.scrollToPosition(position)
                // The posted runnable runs on a later turn of the UI thread, after the immediate
                // scrollToPosition.
                recycler.post(ScrollToPositionRunnable(recycler, position, 0))
            }
        }
    }

    private companion object {
        /**
         * Only 0 selects the channel branch; any other kind scrolls the category list.
         */
        const val CHANNEL = 0
    }
}
