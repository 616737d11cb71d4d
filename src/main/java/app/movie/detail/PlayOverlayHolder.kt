package app.movie.detail

import android.view.View
import app.ui.binding.ItemStreamBinding

internal class PlayOverlayHolder(
    private val viewModel: VodDetailHeaderListenerOwner,
    val binding: ItemStreamBinding
) : s4.n1_2(binding.root) {
    fun updatePlayOverlay(hasFocus: Boolean, keepVisible: Boolean) {
        // keepVisible hides the icon even when focused; it is shown only when focused and
        // keepVisible is false.
        binding.ivPlay.visibility = if (hasFocus && !keepVisible) View.VISIBLE else View.GONE
        // Alpha follows focus alone.
        binding.ivPlay.alpha = if (hasFocus) 1f else 0f
    }
}
