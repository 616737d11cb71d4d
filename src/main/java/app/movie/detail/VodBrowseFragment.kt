package app.movie.detail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.cache2.FavoritesCache
import app.di.FragmentComponent
import app.movie.actions.VodDetailController
import app.series.SeriesFragment
import app.series.HiltFragment
import app.settings2.CredentialsPrefs
import com.debridxtream.tv.R
import com.renvalor.debridxtreamiptv.data.model.XtreamCategory
import com.renvalor.debridxtreamiptv.data.model.XtreamVodInfo
import kotlinx.coroutines.launch
import repository.WatchedStateRepository
import repository.XtreamRepository
import vodlist.VodListState
import vodlist.VodListViewModel

/**
 * The Movies tab: the movie categories of the sync (all, recently added and favourites first)
 * with their counts, and the chosen one's movies as cards in the chosen order, marked favourite,
 * watched or partly watched. A card opens the movie's detail over the tab (focus comes back to it),
 * a long press its menu (favourite, watched); the search button searches movies in the category.
 */
class VodBrowseFragment : HiltFragment(2, R.layout.fragment_vod_browse) {
    lateinit var repository: XtreamRepository
    lateinit var credentialsPrefs: CredentialsPrefs
    lateinit var watchedStateRepository: WatchedStateRepository

    val viewModel: VodListViewModel by viewModels()

    var selectedCategoryId: String? = null
    var selectedCategoryName: String? = null
    var selectedSortOption = VodSortOption.RECENTLY_ADDED
    var categoryList: List<XtreamCategory> = emptyList()
    var lastLoadState: VodListState? = null
    /** Card position by stream id (MovieDetailLookup 0). */
    var indexByStreamId: Map<String, Int> = emptyMap()
    /** The movie whose detail was opened; its card takes focus again when the list is back. */
    var pendingFocusStreamId: String? = null
    /** The user's marks on the cards, with the repositories the long-press menu writes. */
    lateinit var overlays: VodDetailController

    val movieAdapter: MovieListPager by lazy { MovieDetailLazyProvider(this, 0).invoke() as MovieListPager }
    private val categoryAdapter = CategoryAdapter()

    val contentView: View get() = requireView()
    val movieGrid: RecyclerView get() = requireView().findViewById(R.id.rv_vod_grid)
    val loadingView: View get() = requireView().findViewById(R.id.pb_vod_loading)
    val emptyView: View get() = requireView().findViewById(R.id.tv_vod_empty)
    val errorView: View get() = requireView().findViewById(R.id.ll_vod_error)
    val retryButton: View get() = requireView().findViewById(R.id.btn_vod_retry)
    val searchBox: View get() = requireView().findViewById(R.id.btn_vod_search)
    val headerView: TextView get() = requireView().findViewById(R.id.tv_vod_category_title)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val favoritesCache = (generatedComponent() as FragmentComponent).singletonComponent.favoritesCacheProvider.get() as FavoritesCache
        overlays = VodDetailController(this, repository, watchedStateRepository, favoritesCache)
        view.findViewById<RecyclerView>(R.id.rv_vod_categories).apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = categoryAdapter
        }
        movieGrid.layoutManager = GridLayoutManager(requireContext(), 4)
        movieGrid.adapter = movieAdapter
        searchBox.setOnClickListener(SearchOpenListener(this, 0))
        retryButton.setOnClickListener(SearchOpenListener(this, 1))
        bindSortChips(view.findViewById(R.id.ll_vod_sort_chips))
        // The list state, the movies, and the favourites, watched keys and progress of the cards.
        for (level in listOf(1, 3)) viewLifecycleOwner.lifecycleScope.launch { SearchStateObserver(this@VodBrowseFragment, level).observe() }
        for (variant in listOf(1, 3, 5)) viewLifecycleOwner.lifecycleScope.launch(block = FavoritesSyncCoroutine(overlays, variant))
    }

    /** Draws the list state: the categories with their counts, the chosen one, loading, empty and error. */
    fun updateListState() {
        val state = lastLoadState ?: return
        val root = view ?: return
        categoryList = listOf(
            XtreamCategory(VodListViewModel.ALL_MOVIES, getString(R.string.vod_cat_all), null),
            XtreamCategory(VodListViewModel.RECENTLY_ADDED, getString(R.string.vod_cat_recent), null),
            XtreamCategory(VodListViewModel.FAVORITES, getString(R.string.vod_cat_favorites), null),
        ) + state.categories
        val total = state.counts.values.sum()
        categoryAdapter.rows = categoryList.map { c ->
            c to when (c.category_id) {
                VodListViewModel.ALL_MOVIES, VodListViewModel.RECENTLY_ADDED -> total
                VodListViewModel.FAVORITES -> null
                else -> state.counts[c.category_id] ?: 0
            }
        }
        // Nothing chosen yet: the category the screen was opened on (the home's category chips), else the first.
        if (state.selectedCategoryId == null && selectedCategoryId == null && state.categories.isNotEmpty()) {
            val start = state.categories.firstOrNull { it.category_id == arguments?.getString("category_id") } ?: state.categories.first()
            MovieDetailLookup(this, 1).invoke(start)
        }
        state.selectedCategoryId?.let { id -> selectedCategoryName = categoryList.firstOrNull { it.category_id == id }?.category_name }
        headerView.text = selectedCategoryName.orEmpty()
        root.findViewById<TextView>(R.id.tv_vod_error).text = state.error.orEmpty()
        errorView.visibility = if (state.error != null) View.VISIBLE else View.GONE
        loadingView.visibility = if (state.loading) View.VISIBLE else View.GONE
        emptyView.visibility = if (!state.loading && state.error == null && state.selectedCategoryId != null && state.movies.isEmpty()) View.VISIBLE else View.GONE
    }

    /** Shows [movies] as cards; then the card of a movie whose detail was open takes focus again. */
    fun showMovies(movies: List<XtreamVodInfo>) {
        indexByStreamId = movies.withIndex().mapNotNull { (i, m) -> m.stream_id?.let { it to i } }.toMap()
        movieAdapter.submitList(movies) { view?.post { if (view != null) MovieDetailLazyProvider(this, 7).invoke() } }
    }

    fun restoreFocusIfPending() {
        val streamId = pendingFocusStreamId ?: return
        val index = MovieDetailLookup(this, 0).invoke(streamId) as Int? ?: return
        pendingFocusStreamId = null
        movieGrid.scrollToPosition(index)
        movieGrid.post { movieGrid.findViewHolderForAdapterPosition(index)?.itemView?.requestFocus() }
    }

    /** The user's marks changed: every card redraws its favourite, watched and progress marks. */
    fun refreshBadges() {
        if (view != null) movieAdapter.refreshMarks()
    }

    private fun bindSortChips(chips: LinearLayout) {
        val options = VodSortOption.values()
        selectedSortOption = viewModel.sortOption
        SeriesFragment.addSortChips(chips, resources.getStringArray(R.array.vod_sort_labels), options, selectedSortOption, ::applySortChipStyle,
            { VodSortChipFocusListener(this, it, options) }) { selectedSortOption = it; viewModel.setSort(it) }
    }

    /** Category rows (name, count, the chosen one's indicator) on [CategoryHolder]. */
    inner class CategoryAdapter : RecyclerView.Adapter<CategoryHolder>() {
        var rows: List<Pair<XtreamCategory, Int?>> = emptyList()
            set(value) {
                if (field == value) return
                field = value
                notifyDataSetChanged()
            }

        override fun getItemCount() = rows.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            CategoryHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_vod_category, parent, false))

        override fun onBindViewHolder(holder: CategoryHolder, position: Int) {
            val (category, count) = rows[position]
            holder.name.text = category.category_name
            holder.count?.text = count?.toString().orEmpty()
            holder.indicator?.visibility = if (category.category_id == selectedCategoryId) View.VISIBLE else View.INVISIBLE
            holder.itemView.setOnClickListener {
                MovieDetailLookup(this@VodBrowseFragment, 1).invoke(category)
                notifyItemRangeChanged(0, itemCount)
            }
        }
    }

    companion object {
        @JvmStatic
        fun applySortChipStyle(chip: TextView, selected: Boolean) {
            chip.setBackgroundResource(if (selected) R.drawable.bg_vod_sort_chip_active else R.drawable.bg_vod_sort_chip)
            chip.setTextColor(if (selected) 0xFF00F0FF.toInt() else 0xFFECEFF1.toInt())
        }
    }
}
