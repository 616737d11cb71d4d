/*
 * Row holder for a source item whose play overlay follows the row's focus.
 */
package app.movie.detail

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.TorrentItemBinding

internal class PlayOverlayHolder(
    private val viewModel: SourcesAdapter,
    val binding: TorrentItemBinding
) : RecyclerView.ViewHolder(binding.root) {
    fun updatePlayOverlay(hasFocus: Boolean, keepVisible: Boolean) {
        // When focus and keepVisible are both true, the icon is GONE but its alpha is still 1.
        binding.play.visibility = if (hasFocus && !keepVisible) View.VISIBLE else View.GONE
        binding.play.alpha = if (hasFocus) 1f else 0f
    }
}
