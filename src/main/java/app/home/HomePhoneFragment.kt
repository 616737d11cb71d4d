/*
 * Builds the phone home screen: a rotating hero banner, horizontal content rails, a favorites row
 * and an IPTV account-expiry label. Dependencies come from Hilt's singleton component in onAttach,
 * and the screen reads saved credentials from CredentialsPrefs in onViewCreated. The view model's
 * uiState flow and the repository's favorites flow both feed HomeStateCollector, which redraws the
 * rows. All inflation goes through uiInflater, so it must be set in onCreateView before any render
 * method runs. A coroutine tied to the view lifecycle advances the hero every eight seconds, and
 * bindHero rebuilds the banner and its dots each time.
 */
package app.home

import android.content.res.Configuration
import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModelProvider
import android.content.Context
import app.di.FragmentComponent
import app.ui.PhoneBottomNav
import com.renvalor.debridxtreamiptv.data.model.ContentType
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories
import dagger.hilt.android.internal.managers.FragmentComponentManager
import dagger.hilt.internal.GeneratedComponentManager
import androidx.lifecycle.lifecycleScope
import app.data.query.EpisodeDao
import app.db.iptv.FavoriteDao
import app.media.MediaHost
import app.settings2.CredentialsPrefs
import com.bumptech.glide.Glide
import com.debridxtream.tv.R
import com.google.firebase.auth.FirebaseAuth
import com.renvalor.debridxtreamiptv.data.local.entity.FavoriteEntity
import com.renvalor.debridxtreamiptv.data.model.FeaturedItem
import dagger.hilt.android.AndroidEntryPoint
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.launch
import repository.XtreamRepository

@AndroidEntryPoint
class HomePhoneFragment : Fragment(), MediaHost, GeneratedComponentManager<Any> {

    // Hilt's fragment plumbing (no code generation here): a component below the activity's, the
    // @Inject fields set in onAttach, and view models from Hilt's factory.
    private val componentManager by lazy { FragmentComponentManager(this) }

    /**
     * Exposes the fragment-level component that the manager creates once, on first access, and
     * caches.
     */
    override fun generatedComponent(): Any = componentManager.generatedComponent()

    /**
     * Wraps the inflater's context with the fragment component manager, so views inflated through
     * it are tied to this fragment's component and not only to the activity's.
     */
    override fun onGetLayoutInflater(savedInstanceState: Bundle?): LayoutInflater {
        val inflater = super.onGetLayoutInflater(savedInstanceState)
        return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this))
    }

    /**
     * Lets Hilt's factory create view models and fall back to the default factory for the rest.
     */
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = DefaultViewModelFactories.getFragmentFactory(this, super.defaultViewModelProviderFactory)

    /**
     * Dependencies must be in place before onViewCreated, which calls the repository at once. The
     * casts throw ClassCastException if a provider returns a different type.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        val app = (generatedComponent() as FragmentComponent).singletonComponent
        repository = app.xtreamRepositoryProvider.get() as XtreamRepository
        episodeDaoV2 = app.episodeDaoProvider.get() as EpisodeDao
        favoriteDao = app.favoriteDaoProvider.get() as FavoriteDao
    }

    /**
     * This holds the Lazy delegate, not the view model, so callers read viewModel.value.
     */
    val viewModel = viewModels<HomeViewModel>()

    @Inject lateinit var repository: XtreamRepository
    @Inject lateinit var episodeDaoV2: EpisodeDao
    @Inject lateinit var favoriteDao: FavoriteDao

    /**
     * Set in onViewCreated. Reading settingsRepo before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var credentialsPrefs: CredentialsPrefs

    lateinit var uiInflater: LayoutInflater
    /**
     * Position in heroItems of the banner that is showing. The rotation loop and renderPhoneHome
     * both keep it in range.
     */
    var heroIndex = 0
    var heroItems: List<FeaturedItem> = emptyList()
    var favorites: List<FavoriteEntity> = emptyList()

    lateinit var router: HomeRouter

    /**
     * MediaHost members read these fields, so they hold the same instances the fragment uses.
     */
    override val featureState: XtreamRepository get() = repository
    override val session: EpisodeDao get() = episodeDaoV2
    override val settingsRepo: CredentialsPrefs get() = credentialsPrefs

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Only the application font scale is carried over into the themed context
        val fontScale = requireContext().applicationContext.resources.configuration.fontScale
        // A fresh Configuration leaves its other fields undefined, so createConfigurationContext
        // keeps those settings from the fragment's context, and AppTheme is applied on top.
        val configuration = Configuration().apply {
            this.fontScale = fontScale
        }
        uiInflater = inflater.cloneInContext(
            ContextThemeWrapper(requireContext().createConfigurationContext(configuration), R.style.AppTheme)
        )
        return uiInflater.inflate(R.layout.fragment_home_phone, container, false)
    }

    /**
     * Clears the router's fragment property once the view is gone, so the router stops pointing at
     * a fragment that has no view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        router.fragment = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        credentialsPrefs = CredentialsPrefs(requireContext())
        router = HomeRouter(this, repository, viewModel)

        // The repository gets credentials only when URL, username and password are all stored. If
        // any one is null, the repository is left unchanged.
        val serverUrl = credentialsPrefs.getUrl()
        val username = credentialsPrefs.getUsername()
        val password = credentialsPrefs.getPassword()
        if (serverUrl != null && username != null && password != null) {
            repository.setCredentials(serverUrl, username, password)
        }

        PhoneBottomNav.setup(view.findViewById<LinearLayout>(R.id.phone_bottom_nav), uiInflater, "home") { tab ->
            (requireActivity() as? app.ui.BaseActivity)?.navigateToTab(tab)
        }
        view.findViewById<View>(R.id.phone_action_search)?.setOnClickListener(NavClickListener(this, 5))
        view.findViewById<View>(R.id.phone_action_settings)?.setOnClickListener(NavClickListener(this, 0))
        view.findViewById<View>(R.id.phone_action_avatar)?.setOnClickListener {
            router.openAccount()
        }

        // Avatar shows the first letter or digit of the signed-in name, else of the IPTV username
        view.findViewById<TextView>(R.id.phone_avatar_initial)?.let { initial ->
            val name = runCatching { FirebaseAuth.getInstance().currentUser?.displayName }.getOrNull()
                ?.takeIf { it.isNotBlank() }
                ?: CredentialsPrefs(requireContext()).getUsername()
            // The runCatching above turns any exception from FirebaseAuth into the username
            // fallback. For the name "_tv-user", the first letter or digit is 't', shown as "T".
            // With no name from either source, the avatar shows "?".
            initial.text = name?.firstOrNull { it.isLetterOrDigit() }?.uppercaseChar()?.toString() ?: "?"
        }

        credentialsPrefs.getUsername()?.let { accountUser ->
            credentialsPrefs.getPassword()?.let { accountPass ->
                val expiry = credentialsPrefs.getExpiryDate()
                // A cached expiry is shown at once, before any network call.
                if (expiry != null) {
                    showIptvExpiry(view, expiry)
                }
                // Only ask the server again when there is no cached expiry or it is stale
                if (expiry == null || !credentialsPrefs.isAccountInfoFresh()) {
                    // The fetch is skipped when the repository has no base URL yet. A null result
                    // ends the coroutine without touching the cache.
                    if (repository.apiConfig.baseUrl != null) {
                        viewLifecycleOwner.lifecycleScope.launch {
                            val freshExpiry = repository.fetchAccountExpiry(accountUser, accountPass) ?: return@launch
                            credentialsPrefs.saveExpiryDate(freshExpiry)
                            // Reads the fragment's current view rather than the captured one, and
                            // redraws only when the server value differs from what is already
                            // shown.
                            if (freshExpiry != expiry) {
                                this@HomePhoneFragment.view?.let { showIptvExpiry(it, freshExpiry) }
                            }
                        }
                    }
                }
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.value.uiState.collect(HomeStateCollector(this@HomePhoneFragment, view, 0))
        }

        viewLifecycleOwner.lifecycleScope.launch {
            // Stores the list and redraws the rows with it (the favorites row and the save tint).
            repository.getFavoriteItems().collect(HomeStateCollector(this@HomePhoneFragment, view, 1))
        }

        // Runs until the view lifecycle ends and the coroutine is cancelled. With three items the
        // index goes 0, 1, 2, 0.
        viewLifecycleOwner.lifecycleScope.launch {
            while (true) {
                kotlinx.coroutines.delay(8000)
                if (heroItems.isNotEmpty()) {
                    heroIndex = (heroIndex + 1) % heroItems.size
                    // getOrNull guards against heroItems shrinking between the post and its run.
                    view.post { heroItems.getOrNull(heroIndex)?.let { bindHero(view, it) } }
                }
            }
        }
    }

    override fun showHero(item: FeaturedItem) { }

    /**
     * Each call rebuilds the listeners, the save tint and the dots, so calling it again fully
     * refreshes the banner.
     */
    fun bindHero(view: View, item: FeaturedItem) {
        view.findViewById<TextView>(R.id.phone_hero_title)?.text = item.title
        view.findViewById<TextView>(R.id.phone_hero_synopsis)?.text =
            item.description ?: getString(R.string.c_hero_desc_fallback)

        view.findViewById<TextView>(R.id.phone_hero_rating)?.apply {
            val rt = item.rating
            isVisible = !rt.isNullOrBlank()
            // The star prefix is added only when a rating exists. Otherwise the view is hidden and
            // its text cleared.
            text = if (!rt.isNullOrBlank()) "★ ${rt}" else null
        }
        view.findViewById<View>(R.id.phone_hero_meta)?.isVisible = false
        view.findViewById<View>(R.id.phone_hero_quality)?.isVisible = false

        // The hero prefers the backdrop and falls back to the poster, the reverse of the poster
        // cards.
        view.findViewById<ImageView>(R.id.phone_hero_backdrop)?.let { img ->
            Glide.with(this)
                .load(item.backdropUrl ?: item.posterUrl)
                .centerCrop()
                .into(img)
        }

        view.findViewById<View>(R.id.phone_hero_play)?.setOnClickListener(FeaturedClickListener(this, item, 1))
        view.findViewById<View>(R.id.phone_hero_info)?.setOnClickListener(FeaturedClickListener(this, item, 0))

        // Refresh save button color
        view.findViewById<ImageView>(R.id.phone_hero_save)?.let { btn ->
            val isFav = favorites.any { it.streamId == item.id }
            // isFav is read from favorites at bind time. The tint and the click action both follow
            // that value until bindHero runs again.
            val colorRes = if (isFav) R.color.phone_cyan else R.color.phone_text_primary
            btn.setColorFilter(ContextCompat.getColor(requireContext(), colorRes))
            btn.setOnClickListener {
                if (isFav) {
                    repository.removeFromFavorites(item.id)
                    android.widget.Toast.makeText(requireContext(), "Removed from favorites", android.widget.Toast.LENGTH_SHORT).show()
                } else {
                    repository.addToFavorites(item)
                    android.widget.Toast.makeText(requireContext(), "Added to favorites", android.widget.Toast.LENGTH_SHORT).show()
                }
            }
        }

        // Dots
        view.findViewById<LinearLayout>(R.id.phone_hero_dots)?.let { dots ->
            dots.removeAllViews()
            // With fewer than two items the dots container is left empty.
            if (heroItems.size < 2) return@let
            heroItems.forEachIndexed { i, _ ->
                val active = i == heroIndex
                val dot = View(requireContext())
                dot.setBackgroundResource(
                    if (active) R.drawable.bg_phone_dot_active else R.drawable.bg_phone_dot
                )
                // The active dot is 20dp wide and the others 6dp, all 3dp tall with a 5dp end
                // margin. At density 2.0 that is 40px, 12px, 6px and 10px.
                val dpW = if (active) 20 else 6
                val lp = LinearLayout.LayoutParams(
                    (dpW * resources.displayMetrics.density).toInt(),
                    (3 * resources.displayMetrics.density).toInt()
                )
                lp.marginEnd = (5 * resources.displayMetrics.density).toInt()
                dots.addView(dot, lp)
            }
        }
    }

    /**
     * Called for each new state. The container is cleared first, so rows are never duplicated.
     */
    fun renderPhoneHome(view: View, state: HomeUiState) {
        val rows = view.findViewById<LinearLayout>(R.id.phone_rows) ?: return
        rows.removeAllViews()

        val movies = state.top10Movies
        val series = state.top10Series
        val cw = state.continueWatching
        val liveRows = state.recentLiveChannels

        // The hero and the rails show only when at least one of the four lists has items.
        // Otherwise a single panel fills the rows.
        val hasContent = movies.isNotEmpty() || series.isNotEmpty() || cw.isNotEmpty() || liveRows.isNotEmpty()

        // Hide hero bar container if skeleton
        val heroContainer = view.findViewById<View>(R.id.phone_hero)
        heroContainer?.isVisible = hasContent

        // Match the rows container top padding to the real app-bar's height so
        // the skeleton lines up with the home content exactly. Prefer the
        // app-bar's measured height; fall back to 56dp (phone nav-bar floor).
        // With content the hero sits at the top, so no padding is needed.
        val appBar = view.findViewById<View>(R.id.phone_app_bar)
        val padTop = if (!hasContent) {
            // Before the first layout the app bar's height is 0, so the 56dp floor applies. At
            // density 3.0 that floor is 168px.
            val appBarH = if (appBar != null) appBar.height else 0
            val minH = (56 * resources.displayMetrics.density).toInt()
            if (appBarH >= minH) appBarH else minH
        } else {
            0
        }
        rows.setPadding(rows.paddingLeft, padTop, rows.paddingRight, rows.paddingBottom)

        if (!hasContent) {
            // The error panel shows only when loading has finished and an error message exists.
            // Every other empty case, including loading, shows the skeleton.
            val panel = when {
                !state.isLoading && state.errorMessage != null -> {
                    uiInflater.inflate(R.layout.item_phone_error_panel, rows, false).apply {
                        findViewById<TextView>(R.id.phone_error_body)?.setText(R.string.phone_home_failed_body)
                        findViewById<View>(R.id.phone_error_retry).setOnClickListener(NavClickListener(this@HomePhoneFragment, 2))
                        // Route the secondary action to the Movies rail
                        findViewById<TextView>(R.id.phone_error_cached).apply {
                            setText(R.string.nav_movies)
                            setOnClickListener(NavClickListener(this@HomePhoneFragment, 3))
                        }
                    }
                }
                else -> uiInflater.inflate(R.layout.item_phone_skeleton, rows, false)
            }
            rows.addView(panel)
            // Returns early, so on the empty screen the hero and favorites are not touched.
            return
        }

        // The hero uses at most three items: movies first, then series.
        heroItems = (movies + series).take(3)
        // Keeps the index inside a shorter list without resetting heroIndex. With heroIndex 2 and
        // a single item, lastIndex is 0, so index 0 is bound.
        val safeIdx = heroIndex.coerceAtMost(heroItems.lastIndex.coerceAtLeast(0))
        heroItems.getOrNull(safeIdx)?.let { bindHero(view, it) }

        // Rows are added in a fixed order: continue watching, movies, series, recent live, then
        // favorites.
        if (cw.isNotEmpty()) {
            val title = getString(R.string.section_continue_watching)
            addRow(rows, title, cw.size) { HomeRailBuilder(state, this, 0)(it) }
        }
        if (movies.isNotEmpty()) {
            val title = getString(R.string.nav_movies)
            addRow(rows, title, movies.size) { renderRail(it, title, movies, "movies") }
        }
        if (series.isNotEmpty()) {
            val title = getString(R.string.nav_series)
            addRow(rows, title, series.size) { renderRail(it, title, series, "series") }
        }
        if (liveRows.isNotEmpty()) {
            val title = getString(R.string.section_recent_live)
            addRow(rows, title, liveRows.size) { HomeRailBuilder(state, this, 3)(it) }
        }

        // With no favorites, the row still appears with a count of "0" and an empty rail. An
        // empty-state panel below it sends the user to the "iptv" tab.
        if (favorites.isEmpty()) {
            val title = getString(R.string.section_favorites)
            val row = uiInflater.inflate(R.layout.item_phone_row, rows, false)
            row.findViewById<TextView>(R.id.phone_row_title).text = title
            row.findViewById<TextView>(R.id.phone_row_count).text = "0"
            val rail = row.findViewById<LinearLayout>(R.id.phone_row_rail)
            rows.addView(row)

            // Empty-state panel directly below the favorites row
            val panel = uiInflater.inflate(R.layout.item_phone_empty_panel, rows, false)
            panel.findViewById<View>(R.id.phone_empty_action).setOnClickListener {
                (requireActivity() as? app.ui.BaseActivity)?.navigateToTab("iptv")
            }
            rows.addView(panel)
        } else {
            val title = getString(R.string.section_favorites)
            addRow(rows, title, favorites.size) { renderFavoritesRail(it, favorites) }
        }
    }

    /**
     * Each row gets its title and item count, and the caller's renderer fills the rail before the
     * row is added to the parent.
     */
    private fun addRow(parent: LinearLayout, title: String, count: Int, railRenderer: (LinearLayout) -> Unit) {
        val row = uiInflater.inflate(R.layout.item_phone_row, parent, false)
        row.findViewById<TextView>(R.id.phone_row_title).text = title
        row.findViewById<TextView>(R.id.phone_row_count).text = count.toString()
        val rail = row.findViewById<LinearLayout>(R.id.phone_row_rail)
        railRenderer(rail)
        parent.addView(row)
    }

    /**
     * The see-all card always comes first and is focusable even in touch mode. It opens
     * SectionGridFragment as a fullscreen dialog for this section, with no filter.
     */
    private fun renderRail(rail: LinearLayout, title: String, items: List<FeaturedItem>, sectionId: String) {
        rail.removeAllViews()
        val seeAll = uiInflater.inflate(R.layout.item_phone_seeall_card, rail, false)
        seeAll.isFocusable = true
        seeAll.isFocusableInTouchMode = true
        seeAll.setOnClickListener {
            requireActivity().supportFragmentManager.showFullscreenDialog(
                app.home.sections.SectionGridFragment.newInstance(
                    sectionId = sectionId,
                    title = title,
                    filterId = null
                )
            )
        }
        rail.addView(seeAll)

        items.forEach { item ->
            val card = createPosterCard(rail, item)
            rail.addView(card)
        }
    }

    /**
     * The favorite's type string picks the content type: "vod" maps to movie, "series" to series,
     * and anything else to live TV. If buildStreamUrl returns null, the click does nothing.
     */
    private fun renderFavoritesRail(rail: LinearLayout, items: List<FavoriteEntity>) {
        rail.removeAllViews()
        items.forEach { fav ->
            val card = uiInflater.inflate(R.layout.item_phone_poster, rail, false)
            card.findViewById<TextView>(R.id.phone_poster_title).text = fav.name
            card.findViewById<View>(R.id.phone_poster_meta).isVisible = false
            Glide.with(this).load(fav.iconUrl).centerCrop()
                .into(card.findViewById(R.id.phone_poster_image))
            card.setOnClickListener {
                val type = when (fav.type) { "vod" -> ContentType.MOVIE; "series" -> ContentType.SERIES; else -> ContentType.LIVE_TV }
                val url = repository.buildStreamUrl(type, fav.streamId, null) ?: return@setOnClickListener
                (requireActivity() as? app.iptv.IptvPlayerHost)?.playIptv(url, fav.streamId, fav.name, null, type == ContentType.MOVIE, 0L)
            }
            rail.addView(card)
        }
    }

    /**
     * Cards prefer the poster and fall back to the backdrop. The meta row is always hidden.
     */
    fun createPosterCard(rail: LinearLayout, item: FeaturedItem): View {
        val card = uiInflater.inflate(R.layout.item_phone_poster, rail, false)
        card.findViewById<TextView>(R.id.phone_poster_title).text = item.title

        val metaRow = card.findViewById<View>(R.id.phone_poster_meta)
        metaRow.isVisible = false

        Glide.with(this).load(item.posterUrl ?: item.backdropUrl).centerCrop()
            .into(card.findViewById(R.id.phone_poster_image))

        card.setOnClickListener {
            router.openFeaturedDetail(item)
        }
        return card
    }

    // expirySeconds is a Unix timestamp in seconds
    private fun showIptvExpiry(view: View, expirySeconds: Long) {
        val label = view.findViewById<TextView>(R.id.phone_iptv_expiry) ?: return
        // Partial days round up. An expiry 1.5 days ahead gives 2, while one half a day past gives
        // ceil(-0.5), which is 0, so it counts as expired only once a full day has passed.
        val daysLeft = Math.ceil((expirySeconds - System.currentTimeMillis() / 1000L) / 86400.0).toInt()
        val date = SimpleDateFormat("dd MMM yyyy", Locale.getDefault())
            .format(Date(expirySeconds * 1000L))
            .uppercase(Locale.ROOT)
        label.text = if (daysLeft < 0) getString(R.string.phone_expiry_expired, date) else date
        // Below 0 days the label is red with the expired text, 0 to 30 days is amber, and more
        // than 30 is green.
        val colorRes = when {
            daysLeft < 0 -> R.color.phone_red
            daysLeft <= 30 -> R.color.phone_amber
            else -> R.color.phone_green
        }
        label.setTextColor(ContextCompat.getColor(requireContext(), colorRes))
        label.isVisible = true
    }

    override fun refresh() {}
    override fun resetFocus() {}
    override fun isBusy(): Boolean = true
    override val fragment: Fragment
        get() = this

    companion object {
        @JvmStatic
        fun formatDuration(positionMs: Long): String {
            val totalSeconds = positionMs / 1000
            val hours = totalSeconds / 3600
            val minutes = (totalSeconds % 3600) / 60
            val seconds = totalSeconds % 60
            return if (hours > 0) {
                String.format(Locale.ROOT, "%d:%02d:%02d", hours, minutes, seconds)
            } else {
                String.format(Locale.ROOT, "%d:%02d", minutes, seconds)
            }
        }
    }

}
