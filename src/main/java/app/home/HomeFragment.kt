package app.home

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.di.FragmentComponent
import app.ui.BaseActivity
import com.bumptech.glide.Glide
import com.debridxtream.tv.R
import com.renvalor.debridxtreamiptv.data.local.entity.FavoriteEntity
import com.renvalor.debridxtreamiptv.data.model.ContentType
import com.renvalor.debridxtreamiptv.data.model.ContinueWatchingItem
import com.renvalor.debridxtreamiptv.data.model.FeaturedItem
import com.renvalor.debridxtreamiptv.data.model.RecentLiveChannelItem
import com.renvalor.debridxtreamiptv.data.model.SidebarItem
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories
import dagger.hilt.android.internal.managers.FragmentComponentManager
import dagger.hilt.internal.GeneratedComponentManager
import kotlinx.coroutines.launch
import repository.XtreamRepository

/**
 * The TV home: a sidebar of the top-level screens, a hero of the first three top-10 titles
 * (rotating every 7 s), and the rows Continue Watching, recent live channels, favourites, top-10
 * movies and series and the catalogue's categories. Rows without items stay hidden; the content
 * is refreshed every 30 s while the screen is shown.
 */
class HomeFragment : Fragment(), GeneratedComponentManager<Any> {

    // Hilt's fragment plumbing: a component below the activity's, and view models from its factory.
    private val componentManager by lazy { FragmentComponentManager(this) }

    override fun generatedComponent(): Any = componentManager.generatedComponent()

    override fun onGetLayoutInflater(savedInstanceState: Bundle?): LayoutInflater {
        val inflater = super.onGetLayoutInflater(savedInstanceState)
        return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this))
    }

    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = DefaultViewModelFactories.getFragmentFactory(this, super.defaultViewModelProviderFactory)

    val viewModelLazy = viewModels<HomeViewModel>()
    val viewModel: HomeViewModel get() = viewModelLazy.value

    lateinit var repository: XtreamRepository

    val continueWatchingAdapter = RowAdapter<ContinueWatchingItem, ContinueWatchingViewHolder>(
        R.layout.item_continue_watching_card, ::ContinueWatchingViewHolder) { holder, item, _ -> bindContinueWatching(holder, item) }
    val recentLiveAdapter = RowAdapter<RecentLiveChannelItem, ChannelViewHolder>(
        R.layout.item_home_channel_card, ::ChannelViewHolder) { holder, item, _ ->
        holder.nameView.text = item.channelName
        loadImage(holder.logoView, item.channelLogo)
    }
    val favoritesAdapter = RowAdapter<FavoriteEntity, RankedCardViewHolder>(
        R.layout.item_ranked_card, ::RankedCardViewHolder) { holder, item, _ ->
        holder.rankView.visibility = View.GONE
        holder.titleView?.text = item.name
        holder.subtitleView?.text = item.type
        loadImage(holder.posterView, item.iconUrl)
    }
    val top10MoviesAdapter = RowAdapter(R.layout.item_ranked_card, ::RankedCardViewHolder, ::bindRanked)
    val top10SeriesAdapter = RowAdapter(R.layout.item_ranked_card, ::RankedCardViewHolder, ::bindRanked)
    val categoriesAdapter = RowAdapter<CategorySection, CategoryChipHolder>(R.layout.item_home_category_chip, ::CategoryChipHolder) { holder, item, _ ->
        holder.name.text = item.name
        holder.itemView.setOnClickListener { navigateTo(if (item.type == "series") "series" else "movies") }
    }

    var heroItems: List<FeaturedItem> = emptyList()
    var heroIndex = 0
    var currentHeroItem: FeaturedItem? = null
    val carouselHandler = Handler(Looper.getMainLooper())
    val refreshHandler = Handler(Looper.getMainLooper())
    private val heroRotation = object : Runnable {
        override fun run() {
            if (heroItems.size > 1 && !heroHasFocus()) {
                heroIndex = (heroIndex + 1) % heroItems.size
                showHero(true)
            }
            carouselHandler.postDelayed(this, HERO_ROTATION_MS)
        }
    }
    private val contentRefresh = object : Runnable {
        override fun run() {
            viewModel.refresh()
            refreshHandler.postDelayed(this, REFRESH_MS)
        }
    }

    override fun onAttach(context: android.content.Context) {
        super.onAttach(context)
        repository = (generatedComponent() as FragmentComponent).singletonComponent.xtreamRepositoryProvider.get() as XtreamRepository
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_home, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        buildSidebar(view.findViewById(R.id.home_sidebar))
        row(view, R.id.rv_continue_watching, continueWatchingAdapter)
        row(view, R.id.rv_recent_live, recentLiveAdapter)
        row(view, R.id.rv_favorites, favoritesAdapter)
        row(view, R.id.rv_top_movies, top10MoviesAdapter)
        row(view, R.id.rv_top_series, top10SeriesAdapter)
        row(view, R.id.rv_categories, categoriesAdapter)
        view.findViewById<View>(R.id.btn_hero_fav).setOnClickListener {
            currentHeroItem?.let {
                repository.addToFavorites(it)
                Toast.makeText(requireContext(), "Added to favorites", Toast.LENGTH_SHORT).show()
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.uiState.collect { render(it) }
            }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                repository.getFavoriteItems().collect { favorites ->
                    favoritesAdapter.submitItems(favorites)
                    showRow(R.id.section_favorites, R.id.rv_favorites, R.id.tv_count_favorites, favorites.size)
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        carouselHandler.postDelayed(heroRotation, HERO_ROTATION_MS)
        refreshHandler.postDelayed(contentRefresh, REFRESH_MS)
    }

    override fun onPause() {
        carouselHandler.removeCallbacks(heroRotation)
        refreshHandler.removeCallbacks(contentRefresh)
        super.onPause()
    }

    /** Loading states keep the rows' last content; the rest is shown as it comes. */
    fun render(state: HomeUiState) {
        if (state.isLoading) return
        val root = view ?: return
        root.findViewById<TextView>(R.id.tv_home_message).apply {
            text = state.errorMessage.orEmpty()
            visibility = if (state.errorMessage != null) View.VISIBLE else View.GONE
        }
        continueWatchingAdapter.submitItems(state.continueWatching)
        recentLiveAdapter.submitItems(state.recentLiveChannels)
        top10MoviesAdapter.submitItems(state.top10Movies)
        top10SeriesAdapter.submitItems(state.top10Series)
        categoriesAdapter.submitItems(state.sections)
        showRow(R.id.section_continue_watching, R.id.rv_continue_watching, R.id.tv_count_continue_watching, state.continueWatching.size)
        showRow(R.id.section_recent_live, R.id.rv_recent_live, R.id.tv_count_recent_live, state.recentLiveChannels.size)
        showRow(R.id.section_top_movies, R.id.rv_top_movies, R.id.tv_count_top_10_movies, state.top10Movies.size)
        showRow(R.id.section_top_series, R.id.rv_top_series, R.id.tv_count_top_10_series, state.top10Series.size)
        showRow(R.id.section_categories, R.id.rv_categories, 0, state.sections.size)

        // The hero takes up to 3 items, movies first; a new list restarts the rotation.
        val items = (state.top10Movies + state.top10Series).take(3)
        if (items != heroItems) {
            heroItems = items
            heroIndex = 0
            showHero(false)
        }
    }

    fun showHero(animate: Boolean) {
        val root = view ?: return
        val item = heroItems.getOrNull(heroIndex)
        currentHeroItem = item
        root.findViewById<TextView>(R.id.tv_hero_title).text = item?.title ?: getString(R.string.section_featured)
        root.findViewById<TextView>(R.id.tv_hero_description).text = item?.description.orEmpty()
        val background = root.findViewById<ImageView>(R.id.iv_hero_background)
        if (animate) background.alpha = 0.6f
        loadImage(background, item?.backdropUrl ?: item?.posterUrl)
        if (animate) background.animate().alpha(1f).setDuration(300).start()
    }

    private fun heroHasFocus(): Boolean {
        val focused = view?.findFocus() ?: return false
        return focused.id == R.id.btn_hero_watch || focused.id == R.id.btn_hero_details || focused.id == R.id.btn_hero_fav
    }

    private fun showRow(sectionId: Int, rowId: Int, countId: Int, count: Int) {
        val root = view ?: return
        val visibility = if (count > 0) View.VISIBLE else View.GONE
        root.findViewById<View>(sectionId).visibility = visibility
        root.findViewById<View>(rowId).visibility = visibility
        if (countId != 0) {
            root.findViewById<TextView>(countId).text = if (count > 0) getString(R.string.code_titles_count, count.toString()) else ""
        }
    }

    private fun row(root: View, id: Int, adapter: RecyclerView.Adapter<*>) {
        root.findViewById<RecyclerView>(id).apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            this.adapter = adapter
        }
    }

    /** Sidebar entries by id: 0 search, 1 home (selects only), 2 live, 3 movies, 4 series, 5 debrid, 6 settings. */
    private fun buildSidebar(sidebar: LinearLayout) {
        val titles = listOf(R.string.nav_search, R.string.nav_home, R.string.nav_live, R.string.nav_movies,
            R.string.nav_series, R.string.nav_debrid, R.string.nav_settings)
        titles.mapIndexed { id, title -> SidebarItem(id, getString(title)) }.forEach { item ->
            val entry = layoutInflater.inflate(R.layout.item_home_sidebar_entry, sidebar, false) as TextView
            entry.text = item.title
            entry.isSelected = item.id == 1
            entry.setOnClickListener { ROUTES[item.id]?.let(::navigateTo) }
            sidebar.addView(entry)
        }
    }

    fun navigateTo(route: String) {
        (activity as? BaseActivity)?.navigateToTab(route)
    }

    private fun bindContinueWatching(holder: ContinueWatchingViewHolder, item: ContinueWatchingItem) {
        holder.titleText.text = ContinueWatchingViewHolder.displayTitle(item)
        holder.progressBar.progress = item.progressPercentage
        holder.progressText.text = item.formattedProgress
        holder.typeBadge.text = getString(if (item.contentType == ContentType.MOVIE) R.string.code_type_movie else R.string.code_type_series)
        loadImage(holder.posterImage, item.backdropUrl ?: item.posterUrl)
        holder.itemView.setOnLongClickListener {
            holder.showActions(item, { }, ::removeContinueWatching, false)
            true
        }
    }

    /** Removes [item] from the history and reloads the history rows. */
    fun removeContinueWatching(item: ContinueWatchingItem) {
        viewModel.historyStore.removeContinueWatching(item)
        viewModel.localHistoryJob?.cancel(null)
        viewModel.localHistoryJob = null
        viewModel.loadLocalHistory()
        Toast.makeText(requireContext(), getString(R.string.c_removed_from_continue_watching), Toast.LENGTH_SHORT).show()
    }

    private fun bindRanked(holder: RankedCardViewHolder, item: FeaturedItem, position: Int) {
        holder.rankView.text = (position + 1).toString()
        holder.titleView?.text = item.title
        holder.subtitleView?.text = item.rating.orEmpty()
        loadImage(holder.posterView, item.posterUrl)
    }

    private fun loadImage(target: ImageView, url: String?) {
        if (url.isNullOrBlank()) target.setImageDrawable(null) else Glide.with(this).load(url).centerCrop().into(target)
    }

    /** A horizontal row's adapter over a list of items; [bind] gets the item and its position. */
    class RowAdapter<T, VH : RecyclerView.ViewHolder>(
        private val layout: Int,
        private val create: (View) -> VH,
        private val bind: (VH, T, Int) -> Unit,
    ) : RecyclerView.Adapter<VH>() {
        var items: List<T> = emptyList()

        fun submitItems(newItems: List<T>) {
            if (newItems == items) return
            items = newItems
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH =
            create(LayoutInflater.from(parent.context).inflate(layout, parent, false))

        override fun onBindViewHolder(holder: VH, position: Int) = bind(holder, items[position], position)

        override fun getItemCount(): Int = items.size
    }

    class CategoryChipHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view as TextView
    }

    companion object {
        const val HERO_ROTATION_MS = 7_000L
        const val REFRESH_MS = 30_000L
        val ROUTES = mapOf(0 to "search", 2 to "live", 3 to "movies", 4 to "series", 5 to "debrid", 6 to "settings")
    }
}
