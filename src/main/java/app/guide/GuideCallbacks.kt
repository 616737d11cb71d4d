/*
 * One function object whose kind picks how the guide fragment reacts to its argument. A category
 * id or GuideCategory selects that category, an Int changes the day, and an XtreamStream plays a
 * channel. Any other kind shows a favorites toast.
 */
package app.guide

import android.widget.Toast
import com.debridxtream.tv.R
import com.renvalor.debridxtreamiptv.data.model.XtreamStream
import kotlinx.coroutines.flow.update

class GuideCallbacks(
    @JvmField val fragment: LiveTvGuideFragment,
    @JvmField val kind: Int,
) : (Any?) -> Any? {
    override fun invoke(p0: Any?): Any? {
        if (kind == 0) {
            val id = p0 as String
            fragment.viewModel.selectCategory(id)
            return Unit
        }
        if (kind == 1) {
            val index = p0 as Int
            val vm = fragment.viewModel
            val uiState = vm.mutableState
            // The day change is skipped when the index is unchanged or while search results are
            // shown; the state is updated before reload so the reload sees the new day.
            if (index != uiState.value.dayIndex && uiState.value.selectedCategoryId != "search_result") {
                uiState.update { it.copy(dayIndex = index) }
                vm.reload()
            }
            return Unit
        }
        if (kind == 2) {
            val category = p0 as GuideCategory
            fragment.viewModel.selectCategory(category.id)
            return Unit
        }
        if (kind == 3) {
            val stream = p0 as XtreamStream
            val b = fragment
            val vm = b.viewModel
            val data = vm.state
            val state = data.value
            
            // Matches the guide channel by stream id and otherwise falls back to the selected
            // channel; with neither, nothing plays.
            val channel = state.channels.firstOrNull { it.streamId == stream.stream_id } ?: b.selectedChannel

            if (channel != null) {
                b.playChannel(channel)
            }
            return Unit
        }

        val b = fragment
        val pm = Toast.makeText(b.requireContext(), b.requireContext().getString(R.string.section_favorites), Toast.LENGTH_SHORT)
        pm.show()
        return Unit
    }
}
