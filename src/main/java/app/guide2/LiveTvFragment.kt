/*
 * Runs the phone live-TV screen: a paged channel list, a zap dock that previews the chosen channel
 * inline, a search bar, a card for resuming the last channel, and EPG cache warming for the rows
 * on screen. onAttach pulls its dependencies from the Hilt graph, and onCreateView inflates the
 * layout with the app theme. onViewCreated then wires the adapter, the dock and search, starts the
 * state collectors and sends LoadInitial. Row taps go to updateDock, and playChannel hands the
 * dock's playing player to the fullscreen player activity. The adapter and dock made in
 * onViewCreated are used by most methods, and onDestroyView releases the preview player and drops
 * the dock.
 */
package app.guide2

import android.content.res.Configuration
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.media.EpgCache
import app.epg.EpgConsumer
import app.media.WarmEntry
import app.db.iptv.FavoriteDao
import app.di.FragmentComponent
import app.live.FullscreenLaunchKey
import app.live.LiveUiState
import app.live.LiveViewModel
import app.live.LoadInitial
import app.live.PreviewStreamKey
import app.live.SearchChannelsKey
import app.player.PlaybackHelper
import app.player.PlayerHandoff
import app.settings2.CredentialsPrefs
import app.settings2.IptvSettings
import app.utils.AppPrefs
import repository.XtreamRepository
import app.ui.BaseActivity
import app.ui.PhoneBottomNav
import com.bumptech.glide.Glide
import com.debridxtream.tv.R
import com.google.firebase.auth.FirebaseAuth
import com.renvalor.debridxtreamiptv.data.local.entity.EpgEntity
import com.renvalor.debridxtreamiptv.data.model.ContentType
import com.renvalor.debridxtreamiptv.data.model.XtreamStream
import dagger.hilt.android.AndroidEntryPoint
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories
import dagger.hilt.android.internal.managers.FragmentComponentManager
import dagger.hilt.internal.GeneratedComponentManager
import java.util.Date
import javax.inject.Inject
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient

/**
 * Exposes its own Hilt component through generatedComponent; onAttach casts that to
 * FragmentComponent to read the singleton providers.
 */
@AndroidEntryPoint
class LiveTvFragment : Fragment(), EpgConsumer, GeneratedComponentManager<Any> {
    /**
     * Built lazily on first use, which is the generatedComponent call in onAttach, after
     * super.onAttach has attached the fragment to its host.
     */
    private val componentManager by lazy { FragmentComponentManager(this) }

    override fun generatedComponent(): Any = componentManager.generatedComponent()

    /**
     * Wraps the default factory with Hilt's fragment factory, so the viewModels() delegate below
     * creates LiveViewModel through it.
     */
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = DefaultViewModelFactories.getFragmentFactory(this, super.defaultViewModelProviderFactory)

    /**
     * Assigned in onViewCreated; prefetchVisibleEpg, playChannel and updateCategoryHeader read it,
     * so calling them before the view exists throws UninitializedPropertyAccessException.
     */
    lateinit var adapter: ChannelAdapter
    /**
     * Created in onViewCreated and set to null in onDestroyView; every user reads it through a
     * null check, so dock work is skipped while there is no view.
     */
    @JvmField
    var dock: PhoneDockController? = null

    // Key of the last prefetched EPG window ("category:first-last:ids"), so the same window is not warmed twice.
    private var lastSearchKey: String? = null

    /**
     * Set the first time updateResumeCard auto-plays and never reset, even in onDestroyView, so
     * one fragment instance auto-resumes at most once.
     */
    private var resumeAutoPlayed = false

    /**
     * These lateinit fields are filled by onAttach, so reading them before the fragment is
     * attached throws.
     */
    @Inject lateinit var okHttpClient: OkHttpClient
    @Inject lateinit var repository: XtreamRepository
    @Inject lateinit var appPrefs: AppPrefs
    @Inject lateinit var favoriteDao: FavoriteDao

    private val viewModel: LiveViewModel by viewModels()

    fun getLiveViewModel(): LiveViewModel = viewModel

    /**
     * Mirrors viewModel.selectedIds; each new set makes the adapter rebind every row.
     */
    var selectedIds: Set<String> = emptySet()

    /**
     * requireContext runs on the first .value read, so that read must happen while the fragment is
     * attached; here it is read for the avatar initial.
     */
    @JvmField
    val profileStore: Lazy<CredentialsPrefs> = lazy { CredentialsPrefs(requireContext()) }
    /**
     * Read only by updateResumeCard, for the resume_last_live flag.
     */
    private val settingsStore: Lazy<IptvSettings> = lazy { IptvSettings(requireContext()) }

    /** The app's client, the repository and its preferences, from the Hilt graph. */
    override fun onAttach(context: android.content.Context) {
        super.onAttach(context)
        // Throws ClassCastException if the generated component does not implement
        // FragmentComponent; the providers below come from its singleton component.
        val app = (generatedComponent() as FragmentComponent).singletonComponent
        okHttpClient = app.okHttpClientProvider.get() as OkHttpClient
        repository = app.xtreamRepositoryProvider.get() as XtreamRepository
        // AppPrefs is an object, assigned directly rather than taken from a provider.
        appPrefs = AppPrefs
        favoriteDao = app.favoriteDaoProvider.get() as FavoriteDao
    }

    /**
     * Registered as a field initializer because the Activity Result API requires registration
     * before the fragment is created. The result itself is ignored; on return the resume card is
     * recomputed from the current state, but only if the view still exists.
     */
    private val playerLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { _ ->
        view?.let { root -> updateResumeCard(root, viewModel.uiState.value) }
    }

    /**
     * The fresh Configuration carries only the device font scale, so the themed context keeps the
     * user's text size while every other field takes its default value.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Keep the user's font scale while applying the app theme.
        val context = requireContext()
        val fontScale = context.resources.configuration.fontScale
        val configuration = Configuration()
        configuration.fontScale = fontScale
        val themedInflater = inflater.cloneInContext(
            ContextThemeWrapper(context.createConfigurationContext(configuration), R.style.AppTheme)
        )
        return themedInflater.inflate(R.layout.fragment_live_phone, container, false)
    }

    /**
     * Called once per view; the collectors below run in viewLifecycleOwner's scope, so each view
     * gets its own set and loses it on destroy.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Bottom navigation
        val bottomNav = view.findViewById<LinearLayout>(R.id.phone_bottom_nav)
        val inflater = layoutInflater
        val context = requireContext()
        val fontScale = context.resources.configuration.fontScale
        val configuration = Configuration()
        configuration.fontScale = fontScale
        // The tab bar is inflated with the same font-scale-preserving themed inflater as the
        // layout; "live" is passed as this screen's tab, and taps go through navigateTo.
        PhoneBottomNav.setup(
            bottomNav,
            inflater.cloneInContext(
                ContextThemeWrapper(context.createConfigurationContext(configuration), R.style.AppTheme)
            ),
            "live"
        ) { tab -> navigateTo(tab) }

        // ── Initialize EPG cache with repository ─────────────────────────────
        EpgCache.service = repository
        // EpgCache.service is assigned before the scroll listener and page collector below can
        // call EpgCache.prefetchChannels.
        Log.d("EpgCache", "EPG Cache initialized")

        // ── Adapters ─────────────────────────────────────────────────────────
        // A row's tap zaps the dock to it, its programme opens its guide, its star and the
        // sheet's favourite row toggle the favourite, its overflow opens the options sheet.
        adapter = ChannelAdapter(
            Actions(
                { stream: XtreamStream -> updateDock(view, stream) },
                PhoneLiveCallback(this, 6),
                PhoneLiveCallback(this, 7),
                PhoneLiveCallback(this, 5)
            ),
            Facts(
                { stream: XtreamStream -> epgKeyFor(stream) },
                PhoneLiveCallback(this, 1),
                StreamValueProvider(this, 1),
                StreamValueProvider(this, 2)
            )
        )

        val recycler = view.findViewById<RecyclerView>(R.id.phone_live_channels)
        recycler.layoutManager = LinearLayoutManager(requireContext())
        recycler.adapter = adapter
        // Runs on every scroll step; the window key in prefetchVisibleEpg stops repeated events
        // over the same rows from warming the cache again.
        recycler.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                prefetchVisibleEpg(recyclerView)
            }
        })

        // The dock is bound to the view lifecycle; its last callback refreshes the header from the
        // current state, so the right-hand hint follows whether a channel is docked.
        dock = PhoneDockController(
            view,
            okHttpClient,
            viewLifecycleOwner.lifecycle,
            PhoneLiveCallback(this, 4),
            PhoneLiveCallback(this, 0),
            { updateCategoryHeader(view, viewModel.uiState.value) }
        )

        // ── Search ───────────────────────────────────────────────────────────
        val searchBar = view.findViewById<View>(R.id.phone_live_search_bar)
        val appBar = view.findViewById<View>(R.id.phone_live_app_bar)
        // Looked up as an EditText but held as a TextView, which is all the focus and keyboard
        // code below needs.
        val searchInput: TextView? = view.findViewById<EditText>(R.id.phone_live_search_input)

        view.findViewById<View>(R.id.phone_live_settings)?.setOnClickListener {
            navigateTo("settings")
        }

        view.findViewById<View>(R.id.phone_live_avatar)?.setOnClickListener {
            navigateTo("profile")
        }

        // Avatar initial: first letter or digit of the signed-in e-mail, else of the profile name.
        view.findViewById<TextView>(R.id.phone_live_avatar_initial)?.let { initialView ->
            val email = runCatching { FirebaseAuth.getInstance().currentUser?.email }.getOrNull()
            // A null or blank e-mail falls back to the profile's account title; runCatching turns
            // any exception from FirebaseAuth into null, so that fallback is used instead.
            val name = email?.takeIf { it.isNotBlank() } ?: profileStore.value.accountTitle()
            // Takes the first letter or digit and uppercases it, so an account title "anna" gives
            // "A"; if no name yields one, the initial is "?".
            val initial = name?.firstOrNull { it.isLetterOrDigit() }?.uppercaseChar()?.toString() ?: "?"
            initialView.text = initial
        }

        // Opening search swaps the app bar for the search bar, focuses the input and asks the
        // input method to show the keyboard.
        view.findViewById<View>(R.id.phone_live_search)?.setOnClickListener {
            appBar?.visibility = View.GONE
            searchBar?.visibility = View.VISIBLE
            searchInput?.let { input ->
                input.requestFocus()
                ContextCompat.getSystemService(input.context, InputMethodManager::class.java)
                    ?.showSoftInput(input, 0)
            }
        }

        view.findViewById<View>(R.id.phone_live_search_back)?.setOnClickListener(CategorySheetClick(16, this, view))

        searchInput?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                // Fires on every edit, including the setText in clearSearch, and sends the whole
                // current text as the query.
                viewModel.onEvent(SearchChannelsKey(s?.toString().orEmpty()))
            }
        })

        // ── Observe UI state ─────────────────────────────────────────────────
        viewLifecycleOwner.lifecycleScope.launch {
            // Every state emission redraws the header and the resume card from that state.
            viewModel.uiState.collect { state ->
                updateCategoryHeader(view, state)
                updateResumeCard(view, state)
            }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            // collectLatest cancels a submitData still suspended on older PagingData when a newer
            // one arrives.
            viewModel.channels.collectLatest { channels -> adapter.submitData(channels) }
        }
        adapter.addLoadStateListener { states -> PhoneLiveCallback(this, 2).invoke(states) }
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.selectedIds.collect { ids ->
                selectedIds = ids
                // A full rebind, because the adapter has no per-row diff for selection changes.
                adapter.notifyDataSetChanged()
            }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            adapter.onPagesUpdatedFlow.collect {
                // The recycler is looked up again from the fragment's current view, so nothing
                // runs if the view is gone.
                this@LiveTvFragment.view?.findViewById<RecyclerView>(R.id.phone_live_channels)
                    ?.let { list -> prefetchVisibleEpg(list) }
            }
        }
        // The rows redraw as the programmes they show arrive.
        viewLifecycleOwner.lifecycleScope.launch { PhoneLiveCoroutine(this@LiveTvFragment, 2).run() }
        // Sent after the collectors are launched, and again each time the view is recreated.
        viewModel.onEvent(LoadInitial)
    }

    /**
     * Returns early when the repository can build no stream URL. Otherwise it records the launch,
     * hands the dock's player over if it is playing, and starts the player activity with the
     * channel ids of the loaded snapshot.
     */
    fun playChannel(stream: XtreamStream) {
        val playlistId = ""
        val streamUrl = repository.buildStreamUrl(stream, playlistId) ?: return
        viewModel.onEvent(FullscreenLaunchKey(stream))

        // If the dock is already playing inline, hand its player over to the fullscreen activity.
        val currentDock = dock
        if (currentDock != null) {
            currentDock.streamUrl = streamUrl
        }
        // False when there is no dock or its preview is not playing; in that case the player
        // activity is told no shared player is coming.
        val handoff = currentDock?.previewPlayer?.player?.isPlaying == true
        if (handoff) {
            dock?.let { d ->
                val frame = d.previewPlayer?.captureFrame()
                d.previewPlayer?.detachPlayer()?.let { player ->
                    PlayerHandoff.offer(player, d.streamUrl, d.currentStreamId, frame)
                }
            }
        }

        // Keeps the loaded snapshot's order and skips unloaded placeholders and rows without a
        // stream_id; an empty list is passed as null.
        val channelIds = ArrayList(adapter.snapshot().items.mapNotNull { it?.stream_id })
        val intent = PlaybackHelper.buildPlayerIntent(
            requireContext(),
            streamUrl,
            stream.name ?: "",
            stream.name,
            stream.stream_icon,
            stream.epg_channel_id ?: stream.stream_id,
            contentId = stream.stream_id ?: streamUrl,
            contentType = ContentType.LIVE_TV,
            posterUrl = stream.stream_icon,
            liveCategoryId = stream.category_id,
            liveChannelIds = channelIds.takeIf { it.isNotEmpty() },
            sharedLivePlayer = handoff
        )
        playerLauncher.launch(intent)
    }

    /**
     * Hidden while a channel is docked or when the last-played name or id is null or blank.
     * Otherwise the card shows that channel, and tapping it docks the channel.
     */
    fun updateResumeCard(view: View, state: LiveUiState) {
        val resumeCard = view.findViewById<View>(R.id.phone_live_resume) ?: return
        val name = state.lastPlayedChannelName
        val id = state.lastPlayedChannelId
        val zapping = dock?.currentStreamId != null
        if (zapping || name.isNullOrBlank() || id.isNullOrBlank()) {
            resumeCard.visibility = View.GONE
            return
        }
        // Only the fields the dock and EPG lookup use are filled from state; the others are null.
        val stream = XtreamStream(
            null, name, "live", id, state.lastPlayedChannelLogo, state.lastPlayedEpgChannelId,
            null, null, null, null, null, null, null, null
        )
        resumeCard.visibility = View.VISIBLE
        view.findViewById<TextView>(R.id.phone_resume_name)?.text = name
        view.findViewById<ImageView>(R.id.phone_resume_logo)?.let { img ->
            Glide.with(this).load(state.lastPlayedChannelLogo)
                .fitCenter()
                .into(img)
        }
        resumeCard.setOnClickListener { updateDock(view, stream) }

        // Resume last channel once when the setting is on.
        if (!resumeAutoPlayed && settingsStore.value.settings.getBoolean("resume_last_live", false)) {
            resumeAutoPlayed = true
            updateDock(view, stream)
        }
    }

    /**
     * Hides the keyboard and restores the app bar; the query reset reaches the view model both
     * through the text watcher and through the explicit event below.
     */
    fun clearSearch(view: View) {
        val input = view.findViewById<EditText>(R.id.phone_live_search_input)
        input?.setText("")
        if (input != null) {
            ContextCompat.getSystemService(input.context, InputMethodManager::class.java)
                ?.hideSoftInputFromWindow(input.windowToken, 0)
        }
        view.findViewById<View>(R.id.phone_live_search_bar)?.visibility = View.GONE
        view.findViewById<View>(R.id.phone_live_app_bar)?.visibility = View.VISIBLE
        viewModel.onEvent(SearchChannelsKey(""))
    }

    /**
     * The click listener is installed again on every state so that it captures the latest state.
     */
    fun updateCategoryHeader(view: View, state: LiveUiState) {
        val searching = !state.searchQuery.isNullOrBlank()
        val categoryId = state.selectedCategoryId
        val category = state.categories.firstOrNull { it.category_id == categoryId }
        // The category's name opens the categories sheet.
        view.findViewById<View>(R.id.phone_live_category_name)?.setOnClickListener(CategorySheetClick(17, this, state))
        view.findViewById<TextView>(R.id.phone_live_category_name)?.text =
            if (searching) getString(R.string.phone_search_results) else (category?.category_name ?: "")
        view.findViewById<TextView>(R.id.phone_live_category_count)?.text =
            if (!searching) (state.categoryChannelCounts[categoryId]?.toString() ?: "") else ""
        view.findViewById<TextView>(R.id.phone_live_header_right)?.text =
            when {
                // While searching, the right-hand text shows adapter.itemCount, the number of rows
                // the paging adapter currently holds.
                searching -> getString(R.string.phone_result_count, adapter.itemCount)
                dock?.currentStreamId != null -> getString(R.string.phone_tap_to_zap)
                else -> ""
            }
    }

    fun showChannelInfo(stream: XtreamStream) {
        // Skipped once state is saved, since committing after onSaveInstanceState throws
        // IllegalStateException.
        if (isAdded && !parentFragmentManager.isStateSaved) {
            val transaction = parentFragmentManager.beginTransaction()
            val fragment: Fragment = GuideFragment.newInstance(stream)
            transaction.replace(R.id.content_container, fragment)
            // Added to the back stack so Back returns to this list.
            transaction.addToBackStack(null)
            transaction.commit()
        }
    }

    /**
     * Pops the top back-stack entry, then, for any screen except "home", runs pending transactions
     * so the pop completes before the host switches tab. "home" only pops, and a host that is not
     * a BaseActivity gets no tab switch.
     */
    fun navigateTo(screen: String) {
        if (isAdded && !parentFragmentManager.isStateSaved) {
            val host = requireActivity()
            parentFragmentManager.popBackStack()
            if (screen != "home") {
                val manager = parentFragmentManager
                manager.executePendingTransactions()
                (host as? BaseActivity)?.navigateToTab(screen)
            }
        }
    }

    // Shows the zap dock for the channel with its current programme and progress.
    fun updateDock(view: View, stream: XtreamStream) {
        // The resume card is hidden first; updateResumeCard also keeps it hidden while the dock
        // holds a stream id.
        view.findViewById<View>(R.id.phone_live_resume)?.visibility = View.GONE
        val currentDock = dock
        if (currentDock != null) {
            // The stored URL may be null when the repository cannot build one for this stream.
            currentDock.streamUrl = repository.buildStreamUrl(stream, "")
        }
        dock?.let { d ->
            val epg = epgKeyFor(stream)
            val root = d.rootView
            root.findViewById<View>(R.id.phone_live_dock)?.visibility = View.VISIBLE
            d.currentStreamId = stream.stream_id
            d.previewPlayer?.play(stream, null)
            // Only the pair's first entry is used here, as the programme described in the dock.
            val programme = epg.first
            val description = root.findViewById<TextView>(R.id.tv_preview_description)
            val progress = root.findViewById<ProgressBar>(R.id.preview_progress_bar)
            if (programme == null) {
                description?.text = root.context.getString(R.string.phone_no_guide_data)
                progress?.progress = 0
            } else {
                if (description != null) {
                    val format = PhoneDockController.TIME_FORMAT
                    description.text = root.context.getString(
                        R.string.phone_dock_programme,
                        format.format(Date(programme.start)),
                        format.format(Date(programme.stop)),
                        programme.title ?: ""
                    )
                }
                // Duration is at least 1 ms, and elapsed is clamped to 0..duration, so the bar
                // stays within 0..100. For a programme running 20:00–21:00 (3,600,000 ms), at
                // 20:15 elapsed is 900,000 and progress is 25.
                val duration = (programme.stop - programme.start).coerceAtLeast(1L)
                val elapsed = (System.currentTimeMillis() - programme.start).coerceIn(0L, duration)
                progress?.max = 100
                progress?.progress = (elapsed * 100 / duration).toInt()
            }
            d.onChannelChanged()
        }
        // Sent even when the dock is null.
        viewModel.onEvent(PreviewStreamKey(stream))
    }

    // Adds the channel to the live favourites, or removes it (the star, the dock's and the
    // options sheet's favourite action).
    fun refreshEpg(stream: XtreamStream) {
        // Returns without work for a channel with no stream_id. findFavorite decides the branch:
        // true calls refreshFavorites with the id, false calls startSyncJob with "live", the name
        // (empty if null) and the icon. The job runs in the view's scope and is cancelled if the
        // view is destroyed first.
        val streamId = stream.stream_id ?: return
        viewLifecycleOwner.lifecycleScope.launch {
            if (favoriteDao.findFavorite(streamId)) repository.refreshFavorites(streamId)
            else repository.startSyncJob(streamId, "live", stream.name ?: "", stream.stream_icon)
        }
    }

    override fun onDestroyView() {
        // The preview player is released and both references are dropped, so nothing keeps the
        // destroyed view's dock or player alive.
        super.onDestroyView()
        dock?.let { d ->
            d.previewPlayer?.release()
            d.previewPlayer = null
        }
        dock = null
    }

    /**
     * Warms the EPG cache for the visible rows plus 6 rows above and below.
     */
    fun prefetchVisibleEpg(recycler: RecyclerView) {
        // Works on the adapter's loaded snapshot; positions beyond it or unloaded rows give no
        // requests.
        val items = adapter.snapshot().items
        if (items.isEmpty()) return
        val manager = recycler.layoutManager as? LinearLayoutManager ?: return

        // Visible rows 10–20 in a 100-item snapshot give the window 4–26; visible rows 0–3 give
        // 0–9, and the end is clamped to the last index.
        val first = (manager.findFirstVisibleItemPosition() - 6).coerceAtLeast(0)
        val last = (manager.findLastVisibleItemPosition() + 6).coerceAtMost(items.lastIndex)
        // Guards against a first visible position that lies past the snapshot's last index.
        if (last < first) return

        val categoryId = viewModel.uiState.value.selectedCategoryId
        // The key holds the category, the bounds and each row's stream id, so the same positions
        // with different channels count as a new window.
        val windowKey = "${categoryId ?: ""}:$first-$last:" +
            (first..last).joinToString(",") { items.getOrNull(it)?.stream_id ?: "" }
        if (windowKey == lastSearchKey) return // already warmed this window
        lastSearchKey = windowKey

        val requests = ArrayList<WarmEntry>()
        for (i in first..last) {
            val stream = items.getOrNull(i) ?: continue
            val epgId = stream.epg_channel_id?.takeIf { it.isNotBlank() }
            val streamId = stream.stream_id
            // A blank EPG id is treated as missing and the stream id is used instead; rows with
            // neither are skipped.
            val cacheKey = epgId ?: streamId ?: continue
            requests.add(WarmEntry(cacheKey, epgId, streamId))
        }

        if (requests.isNotEmpty()) {
            // The cache is only called when at least one row produced a key.
            EpgCache.prefetchChannels(requests)
        }
    }

    companion object {
        // Looks up the cached programme by EPG id, falling back to the stream id.
        @JvmStatic
        fun epgKeyFor(stream: XtreamStream): Pair<EpgEntity?, EpgEntity?> {
            // Uses the same key rule as prefetchVisibleEpg, so lookups hit the entries that
            // warming stored.
            val cacheKey = stream.epg_channel_id?.takeIf { it.isNotBlank() } ?: stream.stream_id
            @Suppress("UNCHECKED_CAST")
            if (cacheKey != null) return EpgCache.getChannelEpg(cacheKey, stream.stream_id) as Pair<EpgEntity?, EpgEntity?>
            // Without an EPG id or a stream id, both programmes are reported as null.
            return Pair(null, null)
        }
    }
}
