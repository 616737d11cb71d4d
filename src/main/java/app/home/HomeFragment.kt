/*
 * Builds the TV home screen and keeps it current. Content comes from two collectors that run while
 * the view is at least STARTED: one on the view model's ui state, which fills every row except
 * favourites and the hero, and one on the repository's favourites. Main-looper handlers post the
 * hero rotation and the content refresh only between onResume and onPause. Clicks and keys from
 * the cards and the sidebar come back through the public open and navigate methods and the focus
 * helpers. The repository is fetched in onAttach and must be set before the view is built or the
 * router is first used.
 */
package app.home

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.core.os.bundleOf
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import app.settings2.CredentialsPrefs
import com.google.firebase.auth.FirebaseAuth
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.di.FragmentComponent
import app.home.focus.HomeFocusController
import app.player.PlaybackHelper
import app.settings.ClickActions
import app.ui.BaseActivity
import com.bumptech.glide.Glide
import com.debridxtream.tv.R
import com.renvalor.debridxtreamiptv.data.local.entity.FavoriteEntity
import com.renvalor.debridxtreamiptv.data.model.ContentType
import com.renvalor.debridxtreamiptv.data.model.ContinueWatchingItem
import com.renvalor.debridxtreamiptv.data.model.FeaturedItem
import com.renvalor.debridxtreamiptv.data.model.RecentLiveChannelItem
import com.renvalor.debridxtreamiptv.data.model.SidebarItem
import com.renvalor.debridxtreamiptv.ui.MainActivity
import com.renvalor.debridxtreamiptv.ui.series.SeriesDetailActivity
import com.renvalor.debridxtreamiptv.ui.vod.MovieDetailActivity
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

    /**
     * Hands out this fragment's own component, which the manager builds on first use.
     */
    override fun generatedComponent(): Any = componentManager.generatedComponent()

    /**
     * Wraps the inflater's context so that views inflated for this fragment can reach its
     * component.
     */
    override fun onGetLayoutInflater(savedInstanceState: Bundle?): LayoutInflater {
        val inflater = super.onGetLayoutInflater(savedInstanceState)
        return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this))
    }

    /**
     * Wraps the default factory in the Hilt fragment factory so that injected view models can be
     * built.
     */
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = DefaultViewModelFactories.getFragmentFactory(this, super.defaultViewModelProviderFactory)

    /**
     * Kept as the lazy itself, not only the value, because HomeRouter is given the lazy.
     */
    val viewModelLazy = viewModels<HomeViewModel>()
    val viewModel: HomeViewModel get() = viewModelLazy.value

    /**
     * Set in onAttach; any use before then throws because it is lateinit.
     */
    lateinit var repository: XtreamRepository

    val continueWatchingAdapter = RowAdapter<ContinueWatchingItem, ContinueWatchingViewHolder>(
        R.layout.item_continue_watching_card, ::ContinueWatchingViewHolder) { holder, item, _ -> bindContinueWatching(holder, item) }
    /**
     * Live channel cards: the click hands the item to ActionHandler kind 5.
     */
    val recentLiveAdapter = RowAdapter<RecentLiveChannelItem, ChannelViewHolder>(
        R.layout.item_home_channel_card, ::ChannelViewHolder) { holder, item, _ ->
        holder.nameView.text = item.channelName
        holder.itemView.setOnClickListener { ActionHandler(this, 5).invoke(item) }
        loadImage(holder.logoView, item.channelLogo)
    }
    /**
     * Favourite cards reuse the ranked layout with the rank hidden, and show the stored type
     * string as the subtitle.
     */
    val favoritesAdapter = RowAdapter<FavoriteEntity, RankedCardViewHolder>(
        R.layout.item_ranked_card, ::RankedCardViewHolder) { holder, item, _ ->
        holder.rankView.visibility = View.GONE
        holder.itemView.setOnClickListener { openFavorite(item) }
        holder.titleView?.text = item.name
        holder.subtitleView?.text = item.type
        loadImage(holder.posterView, item.iconUrl)
    }
    /**
     * Both top-10 rows share bindRanked, so a card's rank is its position plus one.
     */
    val top10MoviesAdapter = RowAdapter(R.layout.item_ranked_card, ::RankedCardViewHolder, ::bindRanked)
    val top10SeriesAdapter = RowAdapter(R.layout.item_ranked_card, ::RankedCardViewHolder, ::bindRanked)
    val categoriesAdapter = RowAdapter<CategorySection, CategoryChipHolder>(R.layout.item_home_category_chip, ::CategoryChipHolder) { holder, item, _ ->
        holder.name.text = item.name
        holder.itemView.setOnClickListener { openCategory(item) }
    }

    /**
     * The hero's state. heroItems is the current list of up to 3 titles, heroIndex the shown one,
     * and featuredItem what the hero buttons act on; a focused ranked card can also set
     * featuredItem.
     */
    @JvmField
    var heroItems: List<FeaturedItem> = emptyList()
    @JvmField
    var heroIndex = 0
    @JvmField
    var featuredItem: FeaturedItem? = null
    @JvmField
    val carouselHandler = Handler(Looper.getMainLooper())
    @JvmField
    val refreshHandler = Handler(Looper.getMainLooper())
    /**
     * Kinds 1 and 0 of the same runnable class; onResume posts them and onPause removes them.
     */
    private val heroRotation = HeroCarouselRunnable(this, 1)
    private val contentRefresh = HeroCarouselRunnable(this, 0)

    fun refreshContent() = viewModel.refresh()

    fun updateHero(animate: Boolean) = showHero(animate)

    override fun onAttach(context: android.content.Context) {
        super.onAttach(context)
        // Taken from the singleton component here, so it is ready before onViewCreated installs
        // the favourite button and the favourites collector.
        repository = (generatedComponent() as FragmentComponent).singletonComponent.xtreamRepositoryProvider.get() as XtreamRepository
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_home, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The sidebar is built first, because its adapter (lateinit) is read by the focus
        // callbacks below.
        buildSidebar(view.findViewById(R.id.rv_sidebar))
        // The sidebar's settings entry (tooltip and tint on focus) and the signed-in account.
        view.findViewById<View>(R.id.sidebar_settings_item).apply {
            onFocusChangeListener = NavItemFocusListener(this@HomeFragment, this, this@HomeFragment,
                FastOutSlowInInterpolator(), view.findViewById(R.id.iv_settings_glow))
            setOnClickListener { navigateTo("settings") }
        }
        // Any exception while getting the signed-in user leaves user null. The name then falls
        // back to the stored username, or to an empty string.
        val user = runCatching { FirebaseAuth.getInstance().currentUser }.getOrNull()
        val accountName = user?.displayName?.takeIf { it.isNotBlank() } ?: CredentialsPrefs(requireContext()).getUsername().orEmpty()
        view.findViewById<TextView>(R.id.sidebar_account_item).apply {
            text = accountName
            setOnClickListener(AccountInfoClickListener(this, this@HomeFragment, accountName, user?.email.orEmpty(), this@HomeFragment))
        }
        // Continue Watching cards get their key listener at bind (held select, then row moves).
        rowFocusManager.registerAttachListener(recentLiveRow(), HomeSection.RECENT_LIVE)
        // Only these three rows register attach listeners with the row focus manager; Continue
        // Watching cards get theirs in bindContinueWatching.
        rowFocusManager.registerAttachListener(moviesRow(), HomeSection.MOVIES)
        rowFocusManager.registerAttachListener(seriesRow(), HomeSection.SERIES)
        row(view, R.id.rv_continue_watching, continueWatchingAdapter)
        row(view, R.id.rv_recent_live, recentLiveAdapter)
        row(view, R.id.rv_favorites, favoritesAdapter)
        row(view, R.id.rv_top_movies, top10MoviesAdapter)
        row(view, R.id.rv_top_series, top10SeriesAdapter)
        row(view, R.id.rv_categories, categoriesAdapter)
        // The watch and details buttons get kinds 0 and 1 of the click listener. All three hero
        // buttons share one key listener kind.
        view.findViewById<View>(R.id.btn_hero_watch).setOnClickListener(HeroButtonClickListener(this, 0))
        view.findViewById<View>(R.id.btn_hero_details).setOnClickListener(HeroButtonClickListener(this, 1))
        for (id in listOf(R.id.btn_hero_watch, R.id.btn_hero_details, R.id.btn_hero_fav)) {
            view.findViewById<View>(id).setOnKeyListener(HeroKeyListener(this, 1))
        }
        view.findViewById<View>(R.id.btn_hero_fav).setOnClickListener {
            // Reads featuredItem at click time, so the favourite goes to whatever title the hero
            // or a focused card last set. With none set, nothing happens and no toast shows.
            featuredItem?.let {
                repository.addToFavorites(it)
                Toast.makeText(requireContext(), "Added to favorites", Toast.LENGTH_SHORT).show()
            }
        }

        // repeatOnLifecycle cancels the collection when the view drops below STARTED and starts it
        // again on return, so render never runs on a stopped screen.
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.uiState.collect { render(it) }
            }
        }
        // Favourites have their own flow and collector, so render never touches the favourites
        // row.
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
        // Each runnable is posted once with its delay: the hero after 7 s, the refresh after 30 s.
        // onPause removes both, so nothing runs while the screen is paused.
        carouselHandler.postDelayed(heroRotation, HERO_ROTATION_MS)
        refreshHandler.postDelayed(contentRefresh, REFRESH_MS)
    }

    override fun onPause() {
        // Removed before super.onPause, so no pending post runs once the fragment is paused.
        carouselHandler.removeCallbacks(heroRotation)
        refreshHandler.removeCallbacks(contentRefresh)
        super.onPause()
    }

    /** Loading states keep the rows' last content; the rest is shown as it comes. */
    fun render(state: HomeUiState) {
        // While loading, the method returns before anything is touched, so the rows keep the
        // previous state's content.
        if (state.isLoading) return
        val root = view ?: return
        // Shown whenever errorMessage is non-null, so an empty message still makes the view
        // visible, with no text.
        root.findViewById<TextView>(R.id.tv_home_message).apply {
            text = state.errorMessage.orEmpty()
            visibility = if (state.errorMessage != null) View.VISIBLE else View.GONE
        }
        // Each submitItems call skips the rebind when the list equals the current one.
        continueWatchingAdapter.submitItems(state.continueWatching)
        recentLiveAdapter.submitItems(state.recentLiveChannels)
        top10MoviesAdapter.submitItems(state.top10Movies)
        top10SeriesAdapter.submitItems(state.top10Series)
        categoriesAdapter.submitItems(state.sections)
        showRow(R.id.section_continue_watching, R.id.rv_continue_watching, R.id.tv_count_continue_watching, state.continueWatching.size)
        showRow(R.id.section_recent_live, R.id.rv_recent_live, R.id.tv_count_recent_live, state.recentLiveChannels.size)
        showRow(R.id.section_top_movies, R.id.rv_top_movies, R.id.tv_count_top_10_movies, state.top10Movies.size)
        showRow(R.id.section_top_series, R.id.rv_top_series, R.id.tv_count_top_10_series, state.top10Series.size)
        // Categories pass countId 0, so showRow only sets their visibility and writes no count.
        showRow(R.id.section_categories, R.id.rv_categories, 0, state.sections.size)

        // The hero takes up to 3 items, movies first; a new list restarts the rotation.
        val items = (state.top10Movies + state.top10Series).take(3)
        // Compared by list equality. A refresh that brings the same titles keeps the current
        // index, while any change resets to the first title without animation. Example: 2 movies
        // and 5 series give both movies and then the first series.
        if (items != heroItems) {
            heroItems = items
            heroIndex = 0
            showHero(false)
        }
    }

    fun showHero(animate: Boolean) {
        val root = view ?: return
        // An index past the end, or an empty list, gives null. The title then falls back to the
        // featured-section string, the description is cleared and loadImage clears the background.
        val item = heroItems.getOrNull(heroIndex)
        featuredItem = item
        root.findViewById<TextView>(R.id.tv_hero_title).text = item?.title ?: getString(R.string.section_featured)
        root.findViewById<TextView>(R.id.tv_hero_description).text = item?.description.orEmpty()
        val background = root.findViewById<ImageView>(R.id.iv_hero_background)
        // With animate, the background drops to 0.6 alpha before the load and fades back to 1 over
        // 300 ms.
        if (animate) background.alpha = 0.6f
        loadImage(background, item?.backdropUrl ?: item?.posterUrl)
        if (animate) background.animate().alpha(1f).setDuration(300).start()
    }

    private fun showRow(sectionId: Int, rowId: Int, countId: Int, count: Int) {
        val root = view ?: return
        // Section header and row list share one visibility. An empty row hides both and gets an
        // empty count text. Example: count 4 formats "4" into code_titles_count.
        val visibility = if (count > 0) View.VISIBLE else View.GONE
        root.findViewById<View>(sectionId).visibility = visibility
        root.findViewById<View>(rowId).visibility = visibility
        if (countId != 0) {
            root.findViewById<TextView>(countId).text = if (count > 0) getString(R.string.code_titles_count, count.toString()) else ""
        }
    }

    private fun row(root: View, id: Int, adapter: RecyclerView.Adapter<*>) {
        root.findViewById<RecyclerView>(id).apply {
            // Every content row scrolls horizontally, with items in adapter order.
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            this.adapter = adapter
        }
    }

    /** Sidebar entries by id: 0 search, 1 home (selects only), 2 live, 3 movies, 4 series, 5 debrid, 6 settings. */
    private fun buildSidebar(sidebar: RecyclerView) {
        // A title's index becomes its SidebarItem id, so ids 0 to 6 follow this list's order, and
        // ROUTES is keyed by the same ids.
        val titles = listOf(R.string.nav_search, R.string.nav_home, R.string.nav_live, R.string.nav_movies,
            R.string.nav_series, R.string.nav_debrid, R.string.nav_settings)
        val items = titles.mapIndexed { id, title -> SidebarItem(id, getString(title)) }
        // The focus callback stores the focused entry's index in the focus controller; the
        // sidebar's right move goes to focusNavigator.moveRight.
        sidebarAdapter = SidebarAdapter(items, ActionHandler(this, 6),
            { _, item, focused -> if (focused) focusController.sidebarIndex = items.indexOf(item) },
            focusNavigator::moveRight) { position ->
            val id = items[position].id
            // Id 1 (home) only marks itself selected. Any other id is looked up in ROUTES, and an
            // id missing from it does nothing.
            if (id == 1) sidebarAdapter.setSelectedId(1) else ROUTES[id]?.let(::navigateTo)
        }
        sidebar.layoutManager = LinearLayoutManager(sidebar.context)
        sidebar.adapter = sidebarAdapter
    }

    // D-pad focus: the rows hand LEFT (first card) to the sidebar and UP/DOWN to the next row
    // with items (RowFocusManager); the sidebar hands RIGHT back to the rows.
    val focusController = HomeFocusController(this)
    /**
     * The manager's host is set when the fragment is built, so it can reach the rows once the view
     * exists.
     */
    internal val rowFocusManager = RowFocusManager().also { it.host = this }
    lateinit var sidebarAdapter: SidebarAdapter
    val focusNavigator = FocusNavigator()
    val heroLayout: View? get() = view?.findViewById(R.id.hero_layout)
    /**
     * The section getters return null without a view; the row getters use requireView and throw
     * without one, so callers can check isReady first.
     */
    val continueWatchingSection: View? get() = view?.findViewById(R.id.section_continue_watching)
    val recentLiveSection: View? get() = view?.findViewById(R.id.section_recent_live)
    val moviesSection: View? get() = view?.findViewById(R.id.section_top_movies)
    val seriesSection: View? get() = view?.findViewById(R.id.section_top_series)
    fun continueWatchingRow(): RecyclerView = requireView().findViewById(R.id.rv_continue_watching)
    fun recentLiveRow(): RecyclerView = requireView().findViewById(R.id.rv_recent_live)
    fun moviesRow(): RecyclerView = requireView().findViewById(R.id.rv_top_movies)
    fun seriesRow(): RecyclerView = requireView().findViewById(R.id.rv_top_series)
    fun sidebarList(): RecyclerView = requireView().findViewById(R.id.rv_sidebar)
    fun rowController(): HomeFocusController = focusController
    fun isReady(): Boolean = isAdded && view != null

    inner class FocusNavigator {
        fun moveLeft(): Boolean = focusController.focusSidebar()
        /**
         * Right tries the current content area first and falls back to the hero's watch button
         * when that returns false.
         */
        fun moveRight(): Boolean = focusController.focusCurrentArea() || focusController.focusHeroWatch()
        fun moveUp(): Boolean = focusController.focusHeroWatch()
        fun moveDown(): Boolean = focusController.focusCurrentArea()
    }

    /** Shows [label] (and [detail]) as the sidebar's tooltip for [anchor]. */
    fun showTooltip(label: String, detail: String?, anchor: View) {
        // listOfNotNull drops a null detail, so the tooltip is then a single line.
        view?.findViewById<TextView>(R.id.home_tooltip)?.apply {
            text = listOfNotNull(label, detail).joinToString("\n")
            visibility = View.VISIBLE
        }
    }

    fun hideTooltip() {
        view?.findViewById<View>(R.id.home_tooltip)?.visibility = View.GONE
    }

    /** The account's actions on a TV: who is signed in, and the settings where the account is managed. */
    fun showAccountActions(name: String, email: String, anchor: View) {
        // Blank name or email lines are left out of the message. The positive button opens the
        // settings tab, and cancel only dismisses.
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.c_signed_in_as)
            .setMessage(listOf(name, email).filter { it.isNotBlank() }.joinToString("\n"))
            .setPositiveButton(R.string.nav_settings) { _, _ -> navigateTo("settings") }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    /**
     * Does nothing when the host activity is not a BaseActivity.
     */
    fun navigateTo(route: String) {
        (activity as? BaseActivity)?.navigateToTab(route)
    }

    /** A category chip opens the movies, series or live tab on that category. */
    fun openCategory(item: CategorySection) {
        (activity as? MainActivity)?.navigateToTab(when (item.type) { "series" -> "series"; "live" -> "live"; else -> "movies" },
            bundleOf("category_id" to item.categoryId))
    }

    /**
     * One instance per fragment, returned by actionHandler; the ranked cards' focus listener goes
     * through it.
     */
    private val heroActions = HeroActions()

    fun actionHandler(): HeroActions = heroActions

    /** What the hero buttons do with the featured title. */
    inner class HeroActions {
        fun setHeroItem(item: FeaturedItem?) {
            featuredItem = item
        }

        /** A movie plays from the signed-in server; a series opens its detail to pick an episode. */
        fun playHero(item: FeaturedItem) {
            // Anything not a movie goes to openFeatured. A movie whose stream URL cannot be built
            // returns without starting the player.
            if (item.type != ContentType.MOVIE) return openFeatured(item)
            // The container extension comes from the view model's map by movie id and may be
            // absent.
            val url = repository.buildStreamUrl(ContentType.MOVIE, item.id, viewModel.movieExtensions[item.id]) ?: return
            startActivity(PlaybackHelper.buildPlayerIntent(context = requireContext(), streamUrl = url, streamTitle = item.title,
                contentId = item.id, contentType = ContentType.MOVIE, posterUrl = item.posterUrl, backdropUrl = item.backdropUrl))
        }

        fun openHeroDetails(item: FeaturedItem) = openFeatured(item)

        fun navigateTo(route: String) = this@HomeFragment.navigateTo(route)
    }

    /** A movie opens the movie detail, anything else the series detail. */
    fun openFeatured(item: FeaturedItem) {
        // Only MOVIE opens the movie detail; every other type opens the series detail.
        if (item.type == ContentType.MOVIE) openMovie(item.id, item.title, item.posterUrl, item.backdropUrl, item.rating)
        else openSeries(item.id, item.title, item.posterUrl)
    }

    /** What the home's actions open (ActionHandler). */
    val navigator: HomeFragment get() = this

    /** The channels and Continue Watching play as the phone home plays them. */
    private val router by lazy { HomeRouter(this, repository, viewModelLazy) }

    /**
     * Created on first use, which needs the repository to be set already.
     */
    fun openRecentChannel(item: RecentLiveChannelItem) = router.playChannel(item)

    /** A Continue Watching card's click resumes where it stopped. */
    fun openContinueWatching(item: ContinueWatchingItem) = router.resume(item)

    /** The card's options' Open (TaskCoroutine 7): a movie's or a series' detail. */
    fun openContinueWatchingDetail(item: ContinueWatchingItem) {
        // A series entry opens its series, falling back to the entry's own id and title when
        // seriesId or seriesTitle is null. A movie opens with no rating.
        if (item.contentType == ContentType.MOVIE) openMovie(item.contentId, item.title, item.posterUrl, item.backdropUrl, null)
        else openSeries(item.seriesId ?: item.contentId, item.seriesTitle ?: item.title, item.posterUrl)
    }

    /** Favourites: live ones play, movies (vod) and series open their detail. */
    fun openFavorite(item: FavoriteEntity) {
        // Type strings "vod" and "series" open details. Any other type is rebuilt as a recent live
        // channel item from the favourite's id, name and icon, and played.
        when (item.type) {
            "vod" -> openMovie(item.streamId, item.name, item.iconUrl, null, null)
            "series" -> openSeries(item.streamId, item.name, item.iconUrl)
            else -> openRecentChannel(RecentLiveChannelItem(item.streamId, item.name, item.iconUrl))
        }
    }

    /**
     * Continue Watching prefers the backdrop to the poster, the reverse of the ranked cards.
     */
    private fun bindContinueWatching(holder: ContinueWatchingViewHolder, item: ContinueWatchingItem) {
        holder.titleText.text = ContinueWatchingViewHolder.displayTitle(item)
        holder.progressBar.progress = item.progressPercentage
        holder.progressText.text = item.formattedProgress
        holder.typeBadge.text = getString(if (item.contentType == ContentType.MOVIE) R.string.code_type_movie else R.string.code_type_series)
        loadImage(holder.posterImage, item.backdropUrl ?: item.posterUrl)
        // One detail handler and one remove handler are built per bind and shared by the card's
        // click, long press, buttons and keys.
        val onOpenDetail = ActionHandler(this, 3)
        val onRemoveItem = ActionHandler(this, 4)
        holder.itemView.setOnClickListener(ContinueWatchingClickListener(holder, ActionHandler(this, 1), item, 0))
        holder.itemView.setOnLongClickListener(ContinueWatchingLongClickListener(holder, item, onOpenDetail, onRemoveItem))
        // The card's inline actions, as the first commit's HomeAdapter wires them: more (touch
        // only) shows them, Open opens the title's detail, Remove drops it from the history.
        holder.moreButton?.let { view ->
            view.visibility = if (!holder.usesDpadFocus) View.VISIBLE else View.GONE
            // Kind 2 of ClickActions gets the holder, the item and both handlers.
            view.setOnClickListener(ClickActions(holder, item, onOpenDetail, onRemoveItem, 2))
        }
        // The open button reaches the detail handler through ClickDispatcher kind 0.
        holder.openButton?.setOnClickListener(ClickDispatcher(0, onOpenDetail, item))
        // Holding select opens the actions (HomeKeyListener 0); other keys move between the rows (1).
        val heldSelect = HomeKeyListener(holder, item, onOpenDetail, onRemoveItem, 0)
        val rowKeys = HomeKeyListener(continueWatchingRow(), this, rowFocusManager, HomeSection.CONTINUE_WATCHING, 1)
        // The held-select listener runs first. The row-movement listener runs only when the first
        // one does not consume the key.
        holder.itemView.setOnKeyListener { v, keyCode, event -> heldSelect.onKey(v, keyCode, event) || rowKeys.onKey(v, keyCode, event) }
        // Kind 1 of the click listener uses the remove handler, while the card's own click uses
        // kind 0 with ActionHandler kind 1.
        holder.removeButton?.setOnClickListener(ContinueWatchingClickListener(holder, onRemoveItem, item, 1))
    }

    /** Removes [item] from the history and reloads the history rows. */
    fun removeContinueWatching(item: ContinueWatchingItem) = ActionHandler(this, 4).invoke(item)

    private fun bindRanked(holder: RankedCardViewHolder, item: FeaturedItem, position: Int) {
        // The click opens the card's own item, not featuredItem.
        holder.itemView.setOnClickListener { openFeatured(item) }
        // A focused card zooms, shows its info bubble, and is what the hero's buttons act on.
        holder.itemView.onFocusChangeListener = FeaturedFocusListener({ _, featured -> heroActions.setHeroItem(featured) }, position, item, holder)
        // Position 0 shows rank "1".
        holder.rankView.text = (position + 1).toString()
        holder.titleView?.text = item.title
        holder.subtitleView?.text = item.rating.orEmpty()
        loadImage(holder.posterView, item.posterUrl)
    }

    private fun loadImage(target: ImageView, url: String?) {
        // A null or blank URL clears the drawable, so a recycled view does not keep an earlier
        // card's image. Glide's requests are tied to this fragment.
        if (url.isNullOrBlank()) target.setImageDrawable(null) else Glide.with(this).load(url).centerCrop().into(target)
    }

    /** A horizontal row's adapter over a list of items; [bind] gets the item and its position. */
    class RowAdapter<T, VH : RecyclerView.ViewHolder>(
        private val layout: Int,
        private val create: (View) -> VH,
        private val bind: (VH, T, Int) -> Unit,
    ) : RecyclerView.Adapter<VH>() {
        /**
         * Replaced only through submitItems, and each change rebinds the whole row.
         */
        var items: List<T> = emptyList()

        fun submitItems(newItems: List<T>) {
            // An equal list returns early, so a repeated state with unchanged content causes no
            // rebind.
            if (newItems == items) return
            items = newItems
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH =
            create(LayoutInflater.from(parent.context).inflate(layout, parent, false))

        /**
         * Binds from items by position; the position is passed on for the ranked cards' numbering.
         */
        override fun onBindViewHolder(holder: VH, position: Int) = bind(holder, items[position], position)

        override fun getItemCount(): Int = items.size
    }

    /**
     * The chip layout's root view must be a TextView, or this cast throws when a holder is
     * created.
     */
    class CategoryChipHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view as TextView
    }

    companion object {
        /**
         * Delays in milliseconds for the hero rotation and the content refresh posts.
         */
        const val HERO_ROTATION_MS = 7_000L
        const val REFRESH_MS = 30_000L
        /**
         * Id 1 (home) has no route, since buildSidebar only marks it selected.
         */
        val ROUTES = mapOf(0 to "search", 2 to "live", 3 to "movies", 4 to "series", 5 to "debrid", 6 to "settings")
    }
}

/** A movie of the server opens its detail (the home's cards and favourites, the search's results). */
internal fun Fragment.openMovie(id: String, name: String?, icon: String?, backdrop: String?, rating: String?) {
    // All five extras are always put; null name, icon, backdrop or rating values go in as nulls.
    startActivity(Intent(requireContext(), MovieDetailActivity::class.java)
        .putExtra("MOVIE_ID", id).putExtra("MOVIE_NAME", name).putExtra("MOVIE_ICON", icon)
        .putExtra("MOVIE_BACKDROP", backdrop).putExtra("MOVIE_RATING", rating))
}

/** A series of the server opens its series detail (the home's cards and favourites, the search's results). */
internal fun Fragment.openSeries(id: String, name: String?, cover: String?) {
    // IS_DEBRID is always false here, so these detail pages are the server's series.
    startActivity(Intent(requireContext(), SeriesDetailActivity::class.java)
        .putExtra("SERIES_ID", id).putExtra("SERIES_NAME", name).putExtra("SERIES_COVER", cover)
        .putExtra("IS_DEBRID", false))
}
