package app.series3

import app.search.MediaSearchController
import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.b1_2
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.settings.ContentAdapter
import app.reflect.ContentBinding
import com.bumptech.glide.Glide
import com.debridxtream.tv.R
import com.google.android.flexbox.FlexboxLayout
import hj.ClampUtil
import app.tasks.PageDiffer
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import l1.Fragment
import m8.ViewBindingUtils
import app.utils.Checks
import ob.CoroutineUtils
import q2.QualityListener
import repository.WatchedStateRepository
import repository.XtreamRepository
import app.di.FragmentComponentImpl
import app.ui.binding.DetailBinding
import uh.ComponentManager
import uh.HiltContextWrapper
import ve.TmdbSource
import app.cache3.EpisodeEntity2
import vj.ApiCalls
import w1.ComponentContainer
import wh.GeneratedComponentManager

/**
 * Series detail screen: header, episodes, streams panel, cast and playback actions.
 */
class SeriesDetailFragment : Fragment(), GeneratedComponentManager<Any> {

    private var _binding: DetailBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws
     * because _binding is null.
     */
    private val binding get() = _binding!!

    lateinit var repository: XtreamRepository
    lateinit var tmdbRemoteDataSource: ComponentContainer
    lateinit var watchedStateRepository: WatchedStateRepository

    private val viewModel: EpisodeViewModel by viewModels()

    private var detailState: b1_2? = null
    private var headerBinder: ComponentContainer? = null
    private var streamsController: ShimmerStateController? = null
    private var castController: MediaSearchController? = null
    private var actionsController: ContentBinding? = null
    private var creditsController: QualityListener? = null

    private var playbackHelper: EpisodeEntity2? = null
    private val host = ApiCalls(this)

    private fun showToast(msg: String) {
        // Falls back to a main-looper handler when the toast layout is not attached and has no
        // handler yet.
        val handler = binding.layoutToast.handler ?: Handler(Looper.getMainLooper())
        // Cancels the previous hide timer so an older message's timer cannot hide a newer toast
        // early.
        toastHideTask?.let { handler.removeCallbacks(it) }

        binding.tvToast.text = msg
        binding.layoutToast.visibility = View.VISIBLE

        // Goes through _binding with safe calls, so a timer that fires after the view is destroyed
        // does nothing.
        val task = Runnable { _binding?.layoutToast?.visibility = View.GONE }
        toastHideTask = task
        // The toast stays visible for 1500 ms after the most recent message.
        handler.postDelayed(task, 1500L)
    }
    private var toastHideTask: Runnable? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
    ): View {
        // attachToRoot is false; the fragment machinery adds the returned root to the container
        // itself.
        val view = inflater.inflate(R.layout.fragment_series_detail_v2, container, false)

        // Required view lookups; the first missing one is reported by its resource name
        var id = R.id.badge_imdb
        bind@ do {
            val badgeImdb = ViewBindingUtils.findChildViewById(view, id) as LinearLayout? ?: break@bind
            id = R.id.badge_rt
            val badgeRt = ViewBindingUtils.findChildViewById(view, id) as LinearLayout? ?: break@bind
            id = R.id.btn_favorite
            val btnFavorite = ViewBindingUtils.findChildViewById(view, id) as ImageButton? ?: break@bind
            id = R.id.btn_play
            val btnPlay = ViewBindingUtils.findChildViewById(view, id) as AppCompatButton? ?: break@bind
            id = R.id.btn_season_selector
            val btnSeasonSelector = ViewBindingUtils.findChildViewById(view, id) as AppCompatButton? ?: break@bind
            id = R.id.btn_trailer
            val btnTrailer = ViewBindingUtils.findChildViewById(view, id) as AppCompatButton? ?: break@bind
            id = R.id.chip_container
            val chipContainer = ViewBindingUtils.findChildViewById(view, id) as TextView? ?: break@bind
            id = R.id.chip_language
            val chipLanguage = ViewBindingUtils.findChildViewById(view, id) as TextView? ?: break@bind
            id = R.id.chip_quality
            val chipQuality = ViewBindingUtils.findChildViewById(view, id) as TextView? ?: break@bind
            id = R.id.container_header
            // These views are only checked for presence. They are not passed into DetailBinding,
            // but the layout must still contain them.
            if ((ViewBindingUtils.findChildViewById(view, id) as LinearLayout?) == null) break@bind
            id = R.id.iv_backdrop
            val ivBackdrop = ViewBindingUtils.findChildViewById(view, id) as ImageView? ?: break@bind
            id = R.id.layout_cast
            val layoutCast = ViewBindingUtils.findChildViewById(view, id) as LinearLayout? ?: break@bind
            id = R.id.layout_credits
            val layoutCredits = ViewBindingUtils.findChildViewById(view, id) as LinearLayout? ?: break@bind
            id = R.id.layout_director
            val layoutDirector = ViewBindingUtils.findChildViewById(view, id) as LinearLayout? ?: break@bind
            id = R.id.layout_hint_bar
            val layoutHintBar = ViewBindingUtils.findChildViewById(view, id) as LinearLayout? ?: break@bind
            id = R.id.layout_metadata
            if ((ViewBindingUtils.findChildViewById(view, id) as FlexboxLayout?) == null) break@bind
            id = R.id.layout_rating
            val layoutRating = ViewBindingUtils.findChildViewById(view, id) as LinearLayout? ?: break@bind
            id = R.id.layout_skeleton
            val layoutSkeleton = ViewBindingUtils.findChildViewById(view, id) ?: break@bind
            id = R.id.layout_summary
            val layoutSummary = ViewBindingUtils.findChildViewById(view, id) as LinearLayout? ?: break@bind
            id = R.id.layout_toast
            val layoutToast = ViewBindingUtils.findChildViewById(view, id) as LinearLayout? ?: break@bind
            id = R.id.ll_episodes_loading
            val llEpisodesLoading = ViewBindingUtils.findChildViewById(view, id) as LinearLayout? ?: break@bind
            id = R.id.panel_streams
            val panelStreams = ViewBindingUtils.findChildViewById(view, id) as LinearLayout? ?: break@bind
            id = R.id.pb_loading_central
            val pbLoadingCentral = ViewBindingUtils.findChildViewById(view, id) as ProgressBar? ?: break@bind
            id = R.id.pb_streams
            val pbStreams = ViewBindingUtils.findChildViewById(view, id) as ProgressBar? ?: break@bind
            id = R.id.rv_cast
            val rvCast = ViewBindingUtils.findChildViewById(view, id) as RecyclerView? ?: break@bind
            id = R.id.rv_episodes
            val rvEpisodes = ViewBindingUtils.findChildViewById(view, id) as RecyclerView? ?: break@bind
            id = R.id.rv_seasons
            if ((ViewBindingUtils.findChildViewById(view, id) as RecyclerView?) == null) break@bind
            id = R.id.rv_streams
            val rvStreams = ViewBindingUtils.findChildViewById(view, id) as RecyclerView? ?: break@bind
            id = R.id.scroll_series_header
            if ((ViewBindingUtils.findChildViewById(view, id) as NestedScrollView?) == null) break@bind
            id = R.id.section_episodes
            if ((ViewBindingUtils.findChildViewById(view, id) as LinearLayout?) == null) break@bind
            id = R.id.tv_age_rating
            val tvAgeRating = ViewBindingUtils.findChildViewById(view, id) as TextView? ?: break@bind
            id = R.id.tv_content_type
            if ((ViewBindingUtils.findChildViewById(view, id) as TextView?) == null) break@bind
            id = R.id.tv_director
            val tvDirector = ViewBindingUtils.findChildViewById(view, id) as TextView? ?: break@bind
            id = R.id.tv_director_label
            if ((ViewBindingUtils.findChildViewById(view, id) as TextView?) == null) break@bind
            id = R.id.tv_dot_1
            val tvDot1 = ViewBindingUtils.findChildViewById(view, id) as TextView? ?: break@bind
            id = R.id.tv_dot_2
            val tvDot2 = ViewBindingUtils.findChildViewById(view, id) as TextView? ?: break@bind
            id = R.id.tv_empty_episodes
            val tvEmptyEpisodes = ViewBindingUtils.findChildViewById(view, id) as TextView? ?: break@bind
            id = R.id.tv_episode_label
            val tvEpisodeLabel = ViewBindingUtils.findChildViewById(view, id) as TextView? ?: break@bind
            id = R.id.tv_episode_meta
            if ((ViewBindingUtils.findChildViewById(view, id) as TextView?) == null) break@bind
            id = R.id.tv_genre
            val tvGenre = ViewBindingUtils.findChildViewById(view, id) as TextView? ?: break@bind
            id = R.id.tv_imdb_rating
            val tvImdbRating = ViewBindingUtils.findChildViewById(view, id) as TextView? ?: break@bind
            id = R.id.tv_no_streams
            val tvNoStreams = ViewBindingUtils.findChildViewById(view, id) as TextView? ?: break@bind
            id = R.id.tv_plot
            val tvPlot = ViewBindingUtils.findChildViewById(view, id) as TextView? ?: break@bind
            id = R.id.tv_quality_badge
            if ((ViewBindingUtils.findChildViewById(view, id) as TextView?) == null) break@bind
            id = R.id.tv_rating_percentage
            val tvRatingPercentage = ViewBindingUtils.findChildViewById(view, id) as TextView? ?: break@bind
            id = R.id.tv_rt_rating
            val tvRtRating = ViewBindingUtils.findChildViewById(view, id) as TextView? ?: break@bind
            id = R.id.tv_runtime
            val tvRuntime = ViewBindingUtils.findChildViewById(view, id) as TextView? ?: break@bind
            id = R.id.tv_scan_line
            val tvScanLine = ViewBindingUtils.findChildViewById(view, id) as TextView? ?: break@bind
            id = R.id.tv_season_episode_count
            val tvSeasonEpisodeCount = ViewBindingUtils.findChildViewById(view, id) as TextView? ?: break@bind
            id = R.id.tv_season_progress
            val tvSeasonProgress = ViewBindingUtils.findChildViewById(view, id) as TextView? ?: break@bind
            id = R.id.tv_session_badge
            if ((ViewBindingUtils.findChildViewById(view, id) as TextView?) == null) break@bind
            id = R.id.tv_summary
            val tvSummary = ViewBindingUtils.findChildViewById(view, id) as TextView? ?: break@bind
            id = R.id.tv_title
            val tvTitle = ViewBindingUtils.findChildViewById(view, id) as TextView? ?: break@bind
            id = R.id.tv_toast
            val tvToast = ViewBindingUtils.findChildViewById(view, id) as TextView? ?: break@bind
            id = R.id.tv_year
            val tvYear = ViewBindingUtils.findChildViewById(view, id) as TextView? ?: break@bind
            id = R.id.view_scrim
            val viewScrim = ViewBindingUtils.findChildViewById(view, id) ?: break@bind

            // The layout root must be a ConstraintLayout, or this cast throws ClassCastException.
            val root = view as ConstraintLayout
            _binding =
                DetailBinding(
                    root,
                    badgeImdb,
                    badgeRt,
                    btnFavorite,
                    btnPlay,
                    btnSeasonSelector,
                    btnTrailer,
                    chipContainer,
                    chipLanguage,
                    chipQuality,
                    ivBackdrop,
                    layoutCast,
                    layoutCredits,
                    layoutDirector,
                    layoutHintBar,
                    layoutRating,
                    layoutSkeleton,
                    layoutSummary,
                    layoutToast,
                    llEpisodesLoading,
                    panelStreams,
                    pbLoadingCentral,
                    pbStreams,
                    rvCast,
                    rvEpisodes,
                    rvStreams,
                    tvAgeRating,
                    tvDirector,
                    tvDot1,
                    tvDot2,
                    tvEmptyEpisodes,
                    tvEpisodeLabel,
                    tvGenre,
                    tvImdbRating,
                    tvNoStreams,
                    tvPlot,
                    tvRatingPercentage,
                    tvRtRating,
                    tvRuntime,
                    tvScanLine,
                    tvSeasonEpisodeCount,
                    tvSeasonProgress,
                    tvSummary,
                    tvTitle,
                    tvToast,
                    tvYear,
                    viewScrim
                )
            // Returning from inside the loop is the only way to skip the throw below. Reaching the
            // end of the block means every lookup succeeded.
            return binding.root
        } while (false)

        // getResourceName gives the full "package:id/name" form of the missing ID.
        val resourceName = view.resources.getResourceName(id)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The popup is dismissed before the controller reference is dropped, so its window does
        // not outlive the view.
        val controller = actionsController
        if (controller != null) {
            (controller.popup as PopupWindow?)?.dismiss()
            controller.popup = null
        }

        detailState = null
        headerBinder = null
        actionsController = null
        streamsController = null
        castController = null
        creditsController = null
        toastHideTask = null
        // Cleared last so the dismiss above can still run. From here on, binding throws until the
        // next onCreateView.
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        // The touch layout hides the hint bar and the play button, and moves trailer and favorite
        // into the season selector's parent.
        if (!resources.getBoolean(R.bool.ui_uses_dpad_focus)) {
            // Touch layout: hide the hint bar and play button, move trailer and favorite next to the season selector
            binding.layoutHintBar.visibility = View.GONE

            val density = resources.displayMetrics.density

            binding.btnPlay.visibility = View.GONE

            val layoutControls = binding.btnSeasonSelector.parent as? ViewGroup
            if (layoutControls != null) {
                for (child in listOf<View>(binding.btnTrailer, binding.btnFavorite)) {
                    (child.parent as? ViewGroup)?.removeView(child)
                    // Sizes are in dp converted to pixels. At density 2.0 this gives a height of
                    // 96 px and a start margin of 20 px.
                    val newLp = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        (48 * density).toInt()
                    )
                    newLp.marginStart = (10 * density).toInt()
                    layoutControls.addView(child, newLp)
                }
            }
        }

        // Shared detail state for all controllers
        val state = b1_2(
            arguments?.getString("series_id"),
            arguments?.getString("poster_url"),
            arguments?.getString("backdrop_url"),
            { message: String -> showToast(message) }
        )
        // One state object is built per view and shared by every controller created below.
        detailState = state

        // Initialize Header Controller
        headerBinder = ComponentContainer(binding)

        // Initialize Credits Controller
        creditsController = QualityListener(
            binding,
            viewLifecycleOwner,
            tmdbRemoteDataSource,
            state,
            { message: String -> showToast(message) }
        )

        // Initialize Streams Controller
        streamsController =
                ShimmerStateController(
                        binding,
                        state,
                        { messageRes: Int -> showToast(getString(messageRes)) },
                        { messageRes: Int -> showToast(getString(messageRes)) }
                )

        // Initialize Action Controller
        val controller = ContentBinding()
        controller.fragment = this
        controller.binding = binding
        controller.repository = repository
        controller.watchedStateRepository = watchedStateRepository
        controller.detailState = state
        controller.host = host
        controller.items = emptyList()
        actionsController = controller

        // Initialize Streams Panel Controller
        castController = MediaSearchController(
            binding,
            viewModel,
            { messageRes: Int -> showToast(getString(messageRes)) }
        )

        // 2. Load initial data from arguments early
        arguments?.let { args ->
            binding.tvTitle.text = args.getString("title") ?: getString(R.string.c_loading_ellipsis)
            // The trailer value from the arguments is stored in the shared state before the
            // actions controller refreshes.
            detailState?.f = args.getString("trailer")
            args.getString("backdrop_url")?.takeIf { it.isNotEmpty() }?.let { url ->
                Glide.with(this).load(url).g().into(binding.ivBackdrop)
            }
            actionsController?.refresh()
            
            // Initial Cast Load if available
            creditsController?.bind(args.getString("title"), null)
        }

        // Initialize episodes adapter
        streamsController?.let { sc ->
            val adapter =
                    EpisodesAdapter(
                            { sc.onEpisodeClick(it) },
                            { sc.onEpisodeLongClick(it) }
                    )
            adapter.posterOverride = sc.detailState.b as String?
            sc.adapter = adapter
            
            val rvEp = sc.binding.rvEpisodes
            val root = sc.binding.root
            val ctx = root.context
            
            rvEp.layoutManager = LinearLayoutManager(ctx, LinearLayoutManager.HORIZONTAL, false)
            rvEp.adapter = adapter
            // With no item animator, episode list updates apply without change animations.
            rvEp.itemAnimator = null
            
            // Register a listener directly in the adapter's differ listener list
            val loadStateListener: (Any) -> Unit = { loadStates -> sc.onLoadStatesChanged(loadStates) }
            ((adapter.differ.h as PageDiffer).listenerRegistry.listeners as CopyOnWriteArrayList<Any>)
                .add(loadStateListener)

            // The request time is recorded before the delayed auto-focus is scheduled.
            sc.lastRequestTime = SystemClock.elapsedRealtime()
            // auto-focus runs 12250 ms after this point. It is posted on the root view.
            root.postDelayed({
                sc.autoFocus()
            }, 12250L)

            lifecycleScope.launch {
                // collectLatest cancels a pending submitData when a newer PagingData arrives, so
                // only the latest page source is applied.
                viewModel.episodes.collectLatest { adapter.submitData(it) }
            }
        }

        // 3.5 Cast Setup
        creditsController?.let { crc ->
            val binding = crc.binding as DetailBinding
            binding.rvCast.layoutManager = LinearLayoutManager(binding.root.context, LinearLayoutManager.HORIZONTAL, false)
            binding.rvCast.adapter = crc.adapterLazy.value
        }

        // 4. Center Panel Setup (Vertical Streams)
        castController?.let { msc ->
            val adapter = ContentAdapter { info -> msc.onContentClick(info) }
            msc.adapter = adapter

            val panelBinding = msc.binding as DetailBinding
            panelBinding.rvStreams.adapter = adapter

            // Tapping the scrim behind the streams panel closes the panel.
            panelBinding.viewScrim.setOnClickListener { msc.hidePanel() }
            panelBinding.chipQuality.setOnClickListener { msc.showQualityFilter() }
            panelBinding.chipLanguage.setOnClickListener { msc.showLanguageFilter() }
            panelBinding.chipContainer.setOnClickListener { msc.showContainerFilter() }
            
            // Ensure spatial focusability for the filter chips
            panelBinding.chipQuality.isFocusable = true
            panelBinding.chipLanguage.isFocusable = true
            panelBinding.chipContainer.isFocusable = true

            // Panel starts hidden
            panelBinding.panelStreams.visibility = View.GONE
            panelBinding.viewScrim.visibility = View.GONE
        }

        // 5. Action Setup
        actionsController?.let { pc ->
            val pnlBinding = pc.binding as DetailBinding
            pnlBinding.btnPlay.setOnClickListener { pc.playFocused() }
            
            val providerToSeries = (pc.detailState as b1_2).b as String?
            if (providerToSeries == null) {
                // Without this value there is no key for the favorite calls, so the button is
                // hidden.
                pnlBinding.btnFavorite.visibility = View.GONE
            } else {
                // Starts as false and is replaced when the stored value loads below. A click that
                // lands before the load finishes toggles from false.
                var isFavorite = false
                // The border icon is the default until the stored favorite state arrives.
                pnlBinding.btnFavorite.setImageResource(R.drawable.ic_favorite_border)
                pnlBinding.btnFavorite.setOnClickListener {
                    isFavorite = !isFavorite
                    pc.setFavorite(providerToSeries, isFavorite)
                }
                
                (pc.fragment as SeriesDetailFragment).viewLifecycleOwner.lifecycleScope.launch {
                    // Runs in the view lifecycle scope, so the load is cancelled if the view is
                    // destroyed first.
                    isFavorite = pc.isFavorite(providerToSeries)
                    pc.updateFavoriteIcon(isFavorite)
                }
            }
            
            // SERIES TRAILER BUTTON
            pnlBinding.btnTrailer.setOnClickListener { pc.playTrailer() }

            pnlBinding.btnSeasonSelector.setOnClickListener { pc.showSeasonSelector() }
        }

        actionsController?.let { pc ->
            val pnlBinding = pc.binding as DetailBinding
            // Scale the action buttons from their left edge on focus
            pnlBinding.btnPlay.pivotX = 0f
            val actionBtns = listOf<View>(
                pnlBinding.btnPlay,
                pnlBinding.btnTrailer,
                pnlBinding.btnFavorite,
                pnlBinding.btnSeasonSelector
            )
            actionBtns.forEach { btn ->
                btn.setOnFocusChangeListener { v, hasFocus ->
                    val scale = if (hasFocus) 1.05f else 1f
                    // Focused buttons grow to 105% over 150 ms and return to 100% when focus
                    // leaves.
                    v.animate().scaleX(scale).scaleY(scale).setDuration(150L).start()
                }
            }
        }

        // 6. Observe view model flows
        viewLifecycleOwner.lifecycleScope.launch {
            // Collected in the view lifecycle scope, so collection stops in onDestroyView. The
            // controller is null-checked because onDestroyView clears it.
            viewModel.seriesDetail.collectLatest { headerBinder?.bind(it) }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.streams.collectLatest { castController?.submitStreams(it) }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            // Every view-model message goes through the shared toast, which replaces any message
            // still showing.
            viewModel.messages.collectLatest { showToast(it) }
        }

        // Back Press Handling
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // Back first closes the streams panel if it is open. Otherwise this callback turns
                // itself off and dispatches back again, so the next handler or the activity
                // receives it. Without disabling it first, the re-dispatch would land here again.
                if (_binding?.panelStreams?.visibility == View.VISIBLE) {
                    castController?.hidePanel()
                } else {
                    isEnabled = false
                    requireActivity().onBackPressedDispatcher.onBackPressed()
                }
            }
        })
    }

    private var injectedContext: HiltContextWrapper? = null
    private var contextInjected: Boolean = false
    private val lock = Any()
    private var componentInjected = false
    @Volatile
    private var componentManager: ComponentManager? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Both onAttach overloads call ensureContext and inject. The guards in those methods keep
        // each piece of work to one run.
        ensureContext()
        inject()
    }

    @Deprecated("Deprecated in Java")
    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        val parent = injectedContext
        // Reattaching to a different activity than the one the wrapper was built for fails this
        // check.
        Checks.checkState(
                parent == null || ComponentManager.findActivity(parent) == activity,
                "onAttach called multiple times with different Context! Hilt Fragments " +
                        "should not be retained."
        )
        ensureContext()
        inject()
    }

    override fun getContext(): Context? {
        // Before attach this returns null, unless contextInjected was set when the wrapper was
        // built.
        if (super.getContext() == null && !contextInjected) {
            return null
        }
        ensureContext()
        return injectedContext
    }

    override fun getDefaultViewModelProviderFactory(): ViewModelProvider.Factory {
        return CoroutineUtils.getFragmentFactory(this, super.getDefaultViewModelProviderFactory())
    }

    override fun onGetLayoutInflater(savedInstanceState: Bundle?): LayoutInflater {
        val genericInflater = super.onGetLayoutInflater(savedInstanceState)
        // Views inflated through this inflater see the Hilt context wrapper instead of the plain
        // host context.
        return genericInflater.cloneInContext(HiltContextWrapper(genericInflater, this))
    }

    private fun ensureContext() {
        // The wrapper is created once; later attaches reuse it.
        if (injectedContext == null) {
            injectedContext = HiltContextWrapper(super.getContext(), this)
            contextInjected = ClampUtil.isFragmentGetContextFixDisabled(super.getContext())
        }
    }

    private fun inject() {
        // The flag is set before the providers are read, so a second onAttach never repeats
        // injection.
        if (!componentInjected) {
            componentInjected = true
            val fragmentComponent =
                    (generatedComponent() as SeriesDetailFragmentInjector) as FragmentComponentImpl
            val singletonComponent = fragmentComponent.singletonComponent
            watchedStateRepository = singletonComponent.watchedStateRepositoryProvider.get() as WatchedStateRepository
            repository = singletonComponent.xtreamRepositoryProvider.get() as XtreamRepository
            val activityRetainedComponent = fragmentComponent.activityRetainedComponent
            // The TMDB source comes through the activity-retained component's singleton component
            // and is wrapped in a ComponentContainer.
            tmdbRemoteDataSource = ComponentContainer(
                activityRetainedComponent.singletonComponent.tmdbSourceProvider.get() as TmdbSource)
        }
    }

    override fun generatedComponent(): Any {
        // Double-checked locking. The @Volatile field keeps the lock-free first read from seeing a
        // partly published manager.
        if (componentManager == null) {
            synchronized(lock) {
                if (componentManager == null) {
                    componentManager = ComponentManager(this)
                }
            }
        }
        // componentManager is non-null here because the block above assigns it when it was
        // missing.
        return componentManager!!.generatedComponent()
    }
}
