/*
 * Applies each BrowserUiState emitted by a flow to the channel browser: the list container's
 * visibility, the category and channel lists, and the loading and empty views. previouslyVisible
 * is a shared Ref that survives between emissions, which lets the collector spot the
 * visible-to-hidden transition and hand focus back to the player screen.
 */
package app.player

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.focus.FocusTracker
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector

class LiveStateCollector(
    private val owner: ChannelBrowser,
    private val listContainer: View,
    private val recycler: RecyclerView,
    private val contentView: View,
    private val emptyView: View,
    private val previouslyVisible: Ref.BooleanRef,
) : FlowCollector<BrowserUiState> {
    override suspend fun emit(value: BrowserUiState) {
        val state = value
        listContainer.visibility = if (state.isVisible) View.VISIBLE else View.GONE
        if (state.isVisible) {
            owner.categoryAdapter.submitList(state.categories)
            val categoryAdapter = owner.categoryAdapter
            val newId = state.selectedCategoryId
            // The old selection is read before it is overwritten, so both affected rows can be
            // redrawn.
            val oldId = categoryAdapter.selectedId
            categoryAdapter.selectedId = newId
            // Redraw only the previously and newly selected categories.
            if (oldId != newId) {
                val categories = categoryAdapter.currentList
                // An index is -1 when the id is null or not in the list, and that row's redraw is
                // then skipped.
                val oldIndex = if (oldId != null) categories.indexOfFirst { it.category_id == oldId } else -1
                val newIndex = if (newId != null) categories.indexOfFirst { it.category_id == newId } else -1
                if (oldIndex != -1) {
                    categoryAdapter.notifyItemChanged(oldIndex)
                }
                if (newIndex != -1) {
                    categoryAdapter.notifyItemChanged(newIndex)
                }
            }
            // Scrolling happens in the commit callback, after the new list is applied, so each
            // channel list opens at its first item.
            owner.channelAdapter.submitList(state.channels) {
                recycler.scrollToPosition(0)
            }
            contentView.visibility = if (state.isLoadingChannels) View.VISIBLE else View.GONE
            // The empty view appears only after loading finishes and no channels came back.
            emptyView.visibility = if (!state.isLoadingChannels && state.channels.isEmpty()) View.VISIBLE else View.GONE
        }

        // Handle focus when menu closes
        if (!state.isVisible && previouslyVisible.element) {
            val controller = owner.screen
            // The owner is set before focus is requested and reset to null if requireView or
            // requestFocus throws.
            FocusTracker.owner = "PLAYER"
            try {
                controller.requireView().requestFocus()
            } catch (e: Exception) {
                FocusTracker.owner = null
            }
        }
        // Stored last, so the next emission is compared against this one.
        previouslyVisible.element = state.isVisible
    }
}
