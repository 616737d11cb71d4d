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
import com.renvalor.debridxtreamiptv.data.model.ContentType
import com.renvalor.debridxtreamiptv.data.model.SourceType
import prefs.LocalCache
import app.series.SeriesViewModel
import app.continuewatching.ContinueWatchingActions
import androidx.paging.CombinedLoadStates
import androidx.paging.LoadState
import androidx.paging.LoadStates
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
    private val watchlistModel by lazy { WatchlistViewModel(seriesModel) }

    fun getBrowseViewModel(): BrowseViewModel = browseModel

    /** The series section's state: the series screen's view model. */
    fun getWatchlistViewModel(): WatchlistViewModel = watchlistModel

    var categories: List<XtreamCategory> = emptyList()
    var categoryCounts: Map<String, Int> = emptyMap()
    var selectedCategoryId: String? = null
    val adapter = PhoneBrowseAdapter({ openDetails(it as PhoneBrowseItem) }, { openDetails(it as PhoneBrowseItem) })
    private var loadStateListener: ((CombinedLoadStates) -> Unit)? = null
    private var pagesUpdatedListener: (() -> Unit)? = null

    /** The section's Continue Watching titles, full width above the grid; a card plays on where it stopped. */
    val continueRow = ContinueRowAdapter(BrowseCallback(this, 6))

    /** Poster placeholders while the first page loads. */
    val skeleton = PosterSkeletonAdapter().also { it.enabled = true }

    /** The filter sheet's selection and the sort sheet's key. */
    var sortOrder = Selection()
    var sortKey = "RECENTLY_ADDED"

    lateinit var chrome: BrowseChrome
    lateinit var states: BrowseStates
    val list: RecyclerView get() = requireView().findViewById(R.id.phone_browse_grid)

    /** A title of the continue row (BrowseCallback 5) opens its detail; an entry (BrowseCallback 6) plays on. */
    val continueCallback = ContinueCallback { openDetails(it) }
    @Suppress("UNCHECKED_CAST")
    val lazyState = lazy { BrowseAction(this, 6).invoke() as ContinueWatchingActions }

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
        chrome = BrowseChrome(view.findViewById(R.id.phone_browse_filters))
        states = BrowseStates(view.findViewById(R.id.phone_browse_state))
        chrome.filtersChip.setOnClickListener(BrowseClickListener(this, 4))
        view.findViewById<TextView>(R.id.phone_browse_sort).apply {
            text = sortLabel()
            setOnClickListener(BrowseClickListener(this@PhoneBrowseFragment, 3))
        }
        view.findViewById<View>(R.id.phone_browse_categories).setOnClickListener { BrowseAction(this, 5).invoke() }
        view.findViewById<RecyclerView>(R.id.phone_browse_grid).apply {
            layoutManager = GridLayoutManager(context, 3).apply { spanSizeLookup = ContinueRowSpanLookup(this@PhoneBrowseFragment) }
            adapter = ConcatAdapter(continueRow, skeleton, this@PhoneBrowseFragment.adapter)
        }
        continueRow.items = LocalCache(requireContext()).getContinueWatching().filter {
            it.sourceType == SourceType.IPTV && if (isSeriesSection()) it.contentType == ContentType.EPISODE || it.contentType == ContentType.SERIES
            else it.contentType == ContentType.MOVIE
        }
        // The count, the placeholders and the state panel follow the grid's loads and pages.
        // A whole-category page reports no loads of its own: it counts as loaded.
        val idle = LoadState.NotLoading(false)
        var loadStates = CombinedLoadStates(idle, idle, idle, LoadStates(idle, idle, idle))
        val onLoadStates: (CombinedLoadStates) -> Unit = { loadStates = it; BrowseCallback(this, 7).invoke(it) }
        val onPagesUpdated: () -> Unit = { BrowseCallback(this, 7).invoke(loadStates) }
        loadStateListener = onLoadStates
        pagesUpdatedListener = onPagesUpdated
        adapter.addLoadStateListener(onLoadStates)
        adapter.addOnPagesUpdatedListener(onPagesUpdated)
        viewLifecycleOwner.lifecycleScope.launch { BrowseLoader(1, this@PhoneBrowseFragment) }
        viewLifecycleOwner.lifecycleScope.launch { BrowseLoader(3, this@PhoneBrowseFragment) }
    }

    override fun onDestroyView() {
        loadStateListener?.let { adapter.removeLoadStateListener(it) }
        pagesUpdatedListener?.let { adapter.removeOnPagesUpdatedListener(it) }
        loadStateListener = null
        pagesUpdatedListener = null
        super.onDestroyView()
    }

    /** Shows the titles of the category [categoryId] (the category sheet's choice). */
    fun submitQuery(categoryId: String) {
        if (isSeriesSection()) getWatchlistViewModel().selectCategory(categoryId) else getBrowseViewModel().selectCategory(categoryId)
    }

    fun selectedCategoryName(): String = categories.firstOrNull { it.category_id == selectedCategoryId }?.category_name.orEmpty()

    /** The sort sheet's label of the current order. */
    fun sortLabel(): String = getString(when (sortKey) {
        "A_TO_Z" -> R.string.phone_sort_az
        "TOP_RATED" -> R.string.phone_sort_rating
        "MOST_EPISODES" -> R.string.phone_sort_episodes
        "NEWEST" -> R.string.phone_sort_year
        else -> R.string.phone_sort_recent
    })

    /** One chip per category of the section, the selected one lit; a chip selects its category. */
    fun bindCategoryChips() {
        val chips = view?.findViewById<LinearLayout>(R.id.phone_browse_chips) ?: return
        chips.removeAllViews()
        for (category in categories) {
            val id = category.category_id ?: continue
            val chip = layoutInflater.inflate(R.layout.item_phone_browse_chip, chips, false) as TextView
            chip.text = category.category_name
            styleChip(chip, id == selectedCategoryId)
            chip.setOnClickListener { submitQuery(id) }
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

/** The continue row's title callback. */
fun interface ContinueCallback {
    suspend fun onClick(item: PhoneBrowseItem)
}
