/*
 * On each focus change, marks the source row selected when its stream is the adapter's selected
 * one, redraws the play overlay, and tells the adapter when the row gains focus.
 */
package app.movie.detail

import android.view.View
import repository.Stream

internal class PlayButtonFocusListener(
    private val item: Stream,
    private val viewModel: SourcesAdapter,
    private val holder: PlayOverlayHolder,
    private val forceFocus: Boolean,
    private val keepVisible: Boolean
) : View.OnFocusChangeListener {
    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        val isFocusedStream = item.vod.stream_id == viewModel.selectedStreamId
        holder.binding.root.isSelected = isFocusedStream
        // With forceFocus set, the overlay keeps its focused look even after focus leaves the row.
        holder.updatePlayOverlay(hasFocus || forceFocus, keepVisible)
        if (hasFocus) {
            viewModel.onItemFocused(item)
        }
    }
}
