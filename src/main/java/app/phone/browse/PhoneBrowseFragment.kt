package app.phone.browse

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.di.FragmentComponent
import app.phone.detail.DetailFragment
import app.player.PlaybackHelper
import com.renvalor.debridxtreamiptv.data.model.ContentType
import com.renvalor.debridxtreamiptv.data.model.ContinueWatchingItem
import prefs.LocalCache
import app.series.SeriesViewModel
import app.ui.BaseActivity
import app.ui.PhoneBottomNav
import com.debridxtream.tv.R
import com.renvalor.debridxtreamiptv.data.model.XtreamCategory
import com.renvalor.debridxtreamiptv.ui.series.SeriesDetailActivity
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories
import dagger.hilt.android.internal.managers.FragmentComponentManager
import dagger.hilt.internal.GeneratedComponentManager
import kotlinx.coroutines.launch
import repository.XtreamRepository

/**
 * The phone browse (the bottom navigation's "movies" tab): the stored movies, or the series
 * (argument "section" = "series"), as a poster grid under their categories' chips, with the
 * bottom navigation. A title opens its phone detail (a series its series detail).
 */
class PhoneBrowseFragment : Fragment(), GeneratedComponentManager<Any> {

    private val componentManager by lazy { FragmentComponentManager(this) }

    override fun generatedComponent(): Any = componentManager.generatedComponent()

    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = DefaultViewModelFactories.getFragmentFactory(this, super.defaultViewModelProviderFactory)

    lateinit var repository: XtreamRepository

    private val browseModel by lazy {
        ViewModelProvider(this, viewModelFactory { initializer { BrowseViewModel(repository) } })[BrowseViewModel::class.java]
    }
    private val seriesModel by lazy { ViewModelProvider(this)[SeriesViewModel::class.java] }

    fun getBrowseViewModel(): BrowseViewModel = browseModel

    /** The series section's state: the series screen's view model. */
    fun getWatchlistViewModel(): SeriesViewModel = seriesModel

    var categories: List<XtreamCategory> = emptyList()
    var categoryCounts: Map<String, Int> = emptyMap()
    var selectedCategoryId: String? = null
    val adapter = PhoneBrowseAdapter({ openDetails(it as PhoneBrowseItem) }, { openDetails(it as PhoneBrowseItem) })

    /** The section's Continue Watching titles, full width above the grid; a card plays on where it stopped. */
    val continueRow = ContinueRowAdapter { resume(it) }

    /** Poster placeholders while the first page loads. */
    val skeleton = PosterSkeletonAdapter().also { it.enabled = true }

    fun isSeriesSection(): Boolean = arguments?.getString("section") == "series"

    override fun onAttach(context: android.content.Context) {
        super.onAttach(context)
        repository = (generatedComponent() as FragmentComponent).singletonComponent.xtreamRepositoryProvider.get() as XtreamRepository
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_phone_browse, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        PhoneBottomNav.setup(view.findViewById(R.id.phone_bottom_nav), layoutInflater, "movies") { tab ->
            (activity as? BaseActivity)?.navigateToTab(tab)
        }
        // The section switch: movies or series, each a browse of its own.
        for ((id, section) in listOf(R.id.phone_browse_movies to "movies", R.id.phone_browse_series to "series")) {
            view.findViewById<TextView>(id).apply {
                styleChip(this, isSeriesSection() == (section == "series"))
                setOnClickListener {
                    parentFragmentManager.beginTransaction().replace(R.id.content_container,
                        PhoneBrowseFragment().apply { arguments = bundleOf("section" to section) }).commit()
                }
            }
        }
        view.findViewById<RecyclerView>(R.id.phone_browse_grid).apply {
            layoutManager = GridLayoutManager(context, 3).apply { spanSizeLookup = ContinueRowSpanLookup(this@PhoneBrowseFragment) }
            adapter = ConcatAdapter(continueRow, skeleton, this@PhoneBrowseFragment.adapter)
        }
        continueRow.items = LocalCache(requireContext()).getContinueWatching().filter {
            if (isSeriesSection()) it.contentType == ContentType.EPISODE || it.contentType == ContentType.SERIES
            else it.contentType == ContentType.MOVIE
        }
        // The placeholders go once the first titles are shown.
        adapter.addOnPagesUpdatedListener {
            if (adapter.itemCount > 0 && skeleton.enabled) {
                skeleton.enabled = false
                skeleton.notifyDataSetChanged()
            }
            view.findViewById<TextView>(R.id.phone_browse_count).text = categoryCounts[selectedCategoryId]?.toString().orEmpty()
        }
        viewLifecycleOwner.lifecycleScope.launch { BrowseLoader(1, this@PhoneBrowseFragment) }
        viewLifecycleOwner.lifecycleScope.launch { BrowseLoader(3, this@PhoneBrowseFragment) }
    }

    /** A movie or an episode of the continue row plays on from its saved position. */
    fun resume(item: ContinueWatchingItem) {
        val type = if (item.contentType == ContentType.MOVIE) ContentType.MOVIE else ContentType.SERIES
        val url = repository.buildStreamUrl(type, item.contentId, item.containerExtension) ?: return
        startActivity(PlaybackHelper.buildPlayerIntent(context = requireContext(), streamUrl = url, streamTitle = item.title,
            startPosition = item.position.takeIf { it > 0 }, contentId = item.contentId, contentType = type, posterUrl = item.posterUrl))
    }

    /** One chip per category of the section, the selected one lit; a chip selects its category. */
    fun bindCategoryChips() {
        val chips = view?.findViewById<LinearLayout>(R.id.phone_browse_chips) ?: return
        chips.removeAllViews()
        for (category in categories) {
            val id = category.category_id ?: continue
            val chip = layoutInflater.inflate(R.layout.item_phone_browse_chip, chips, false) as TextView
            chip.text = category.category_name
            styleChip(chip, id == selectedCategoryId)
            chip.setOnClickListener {
                if (isSeriesSection()) getWatchlistViewModel().selectCategory(id) else getBrowseViewModel().selectCategory(id)
            }
            chips.addView(chip)
        }
    }

    private fun styleChip(chip: TextView, selected: Boolean) {
        chip.isSelected = selected
        chip.setBackgroundResource(if (selected) R.drawable.bg_phone_chip_active else R.drawable.bg_phone_chip)
        chip.setTextColor(ContextCompat.getColor(chip.context, if (selected) R.color.phone_cyan else R.color.phone_text_primary))
    }

    /** A movie opens its phone detail over the browse (back returns); a series its series detail. */
    fun openDetails(item: PhoneBrowseItem) {
        if (isSeriesSection()) {
            startActivity(Intent(requireContext(), SeriesDetailActivity::class.java)
                .putExtra("SERIES_ID", item.id).putExtra("SERIES_NAME", item.title).putExtra("SERIES_COVER", item.posterUrl)
                .putExtra("IS_DEBRID", false))
            return
        }
        parentFragmentManager.beginTransaction()
            .replace(R.id.content_container, DetailFragment.newInstance(item.id, item.title, item.posterUrl, item.backdropUrl, item.containerExtension))
            .addToBackStack(null)
            .commit()
    }
}
