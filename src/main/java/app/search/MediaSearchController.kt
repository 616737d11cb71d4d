package app.search

import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.content.DebridContentItem
import app.content.toVodItem
import app.model.EpisodeItem
import app.series3.EpisodeViewModel
import app.series3.StreamOptionsAdapter
import app.ui.binding.DetailBinding
import com.debridxtream.tv.R
import com.renvalor.debridxtreamiptv.ui.debrid.seeall.DebridSeeAllActivity

/**
 * Two screens' controller under one name: the debrid home's title opener and search field (built with
 * its [owner]: a row card, a library tile, a top-10 entry or a search result opens its title's detail
 * as the see-all grid does; [searchEdit] is the search text field where the screen has one), and the
 * v2 series screen's streams panel (built with its [binding] and view model [source]: the stream
 * options of the selected episode, their filter chips (FilterClickListener) and closing the panel).
 */
class MediaSearchController private constructor(
    val owner: Fragment?,
    private val panel: DetailBinding?,
    @JvmField val source: EpisodeViewModel?,
    private val toast: (Int) -> Unit,
) {
    constructor(owner: Fragment) : this(owner, null, null, {})

    constructor(binding: DetailBinding, source: EpisodeViewModel, toast: (Int) -> Unit) : this(null, binding, source, toast)

    @JvmField var searchEdit: TextView? = null

    fun setSearchText(text: String) {
        searchEdit?.text = text
    }

    fun onItemClick(item: DebridContentItem) {
        val context = owner?.context ?: return
        owner.startActivity(DebridSeeAllActivity.detailIntent(context, item.toVodItem(), null))
    }

    val binding: DetailBinding get() = panel!!

    var adapter: StreamOptionsAdapter? = null

    /** The next list drawn while the panel is open scrolls back to its top. */
    var scrollToTopPending = false

    /** An option of the list was chosen: it is resolved and played. */
    fun onContentClick(option: EpisodeItem) {
        toast(R.string.c_connecting)
        source?.onOptionSelected(option)
    }

    fun hidePanel() = source?.clearSelection()

    fun bindFilter(chip: TextView, label: String, value: String) {
        chip.text = "$label: $value"
        chip.isSelected = value != "All"
    }

    /** While the panel is open the header and the episode row take no focus. */
    fun setHeaderEnabled(enabled: Boolean) {
        for (view in listOf<View>(binding.btnPlay, binding.btnTrailer, binding.btnSeasonSelector, binding.btnFavorite, binding.rvEpisodes)) {
            view.isFocusable = enabled
            if (view is android.view.ViewGroup) view.descendantFocusability =
                if (enabled) android.view.ViewGroup.FOCUS_AFTER_DESCENDANTS else android.view.ViewGroup.FOCUS_BLOCK_DESCENDANTS
        }
    }
}
