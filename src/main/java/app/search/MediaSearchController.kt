package app.search

import android.view.View
import android.widget.TextView
import app.model.EpisodeItem
import app.series3.EpisodeViewModel
import app.settings.ContentAdapter
import app.ui.binding.DetailBinding
import com.debridxtream.tv.R

/**
 * The streams panel of the v2 series screen: the stream options of the selected episode, their
 * filter chips (FilterClickListener) and closing the panel; [source] is the screen's view model.
 */
class MediaSearchController(
    val binding: DetailBinding,
    @JvmField val source: EpisodeViewModel,
    val toast: (Int) -> Unit,
) {
    var adapter: ContentAdapter? = null

    /** The next list drawn while the panel is open scrolls back to its top. */
    var scrollToTopPending = false

    /** An option of the list was chosen: it is resolved and played. */
    fun onContentClick(option: EpisodeItem) {
        toast(R.string.c_connecting)
        source.onOptionSelected(option)
    }

    fun hidePanel() = source.clearSelection()

    fun bindFilter(chip: TextView, label: String, value: String) {
        chip.text = "$label: $value"
        chip.isSelected = value != "All"
    }

    /** While the panel is open the header and the episode row take no focus. */
    fun setHeaderEnabled(enabled: Boolean) {
        for (view in listOf<View>(binding.btnPlay, binding.btnTrailer, binding.btnSeasonSelector, binding.btnFavorite, binding.rvEpisodes)) {
            view.isFocusable = enabled
            view.descendantFocusabilityOf(enabled)
        }
    }

    private fun View.descendantFocusabilityOf(enabled: Boolean) {
        if (this is android.view.ViewGroup) descendantFocusability =
            if (enabled) android.view.ViewGroup.FOCUS_AFTER_DESCENDANTS else android.view.ViewGroup.FOCUS_BLOCK_DESCENDANTS
    }
}
