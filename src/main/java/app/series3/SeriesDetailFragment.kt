/*
 * Shows the detail screen of a series: it inflates the layout, checks that every required view is
 * present, and wraps them in a DetailBinding. onAttach fills the repositories and the TMDB client
 * from the Hilt component. onViewCreated then builds one DetailState and hands it to the header,
 * credits, streams, cast and actions controllers. It wires their adapters and listeners and starts
 * the view-model collectors in the view lifecycle scope. The binding, state and controllers live
 * only between onCreateView and onDestroyView, and onDestroyView clears all of them, so code that
 * runs later must null-check _binding or the controllers.
 */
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
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.viewbinding.ViewBindings
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.reflect.ContentBinding
import com.bumptech.glide.Glide
import com.debridxtream.tv.R
import com.google.android.flexbox.FlexboxLayout
import kotlinx.coroutines.launch
import q2.QualityListener
import repository.WatchedStateRepository
import repository.XtreamRepository
import app.di.FragmentComponent
import app.ui.binding.DetailBinding
import app.tmdb.TMDBClient
import app.cache3.EpisodeEntity2
import api.ApiCalls
import w1.ComponentContainer
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories
import dagger.hilt.android.internal.managers.FragmentComponentManager
import dagger.hilt.internal.GeneratedComponentManager

/**
 * Series detail screen: header, episodes, streams panel, cast and playback actions.
 */
class SeriesDetailFragment : Fragment(), GeneratedComponentManager<Any> {

    private var _binding: DetailBinding? = null
    /**
     * Throws a NullPointerException if read before onCreateView sets _binding or after
     * onDestroyView clears it, so delayed callbacks read _binding instead.
     */
    val binding get() = _binding!!

    /**
     * Set by inject() from onAttach, which runs before onCreateView and onViewCreated read these
     * properties.
     */
    lateinit var repository: XtreamRepository
    lateinit var tmdbRemoteDataSource: TMDBClient
    lateinit var watchedStateRepository: WatchedStateRepository

    /**
     * Created lazily on first access, through the defaultViewModelProviderFactory override below.
     */
    val viewModel: EpisodeViewModel by viewModels()

    /**
     * Built in onViewCreated and set back to null in onDestroyView, so these references never
     * outlast the view they were built with.
     */
    var detailState: DetailState? = null
    var headerBinder: ComponentContainer? = null
    var streamsController: ShimmerStateController? = null
    var castController: MediaSearchController? = null
    var actionsController: ContentBinding? = null
    var creditsController: QualityListener? = null

    @JvmField var playbackHelper: EpisodeEntity2? = null
    /**
     * Created together with the fragment, not the view, so it outlives onDestroyView and is handed
     * to the actions controller in each onViewCreated.
     */
    private val host = ApiCalls(this)

    /**
     * Uses the toast view's handler, or a main-looper handler when the view has none because it is
     * not attached. Any pending hide task is removed first, so the latest message always gets the
     * full 1500 ms. For example, calls at t=0 and t=1000 hide the toast at t=2500, not t=1500.
     */
    fun showToast(msg: String) {
        val handler = binding.layoutToast.handler ?: Handler(Looper.getMainLooper())
        toastHideTask?.let { handler.removeCallbacks(it) }

        binding.tvToast.text = msg
        binding.layoutToast.visibility = View.VISIBLE

        // Reads _binding rather than binding, so a hide that fires after onDestroyView does
        // nothing instead of throwing.
        val task = Runnable { _binding?.layoutToast?.visibility = View.GONE }
        toastHideTask = task
        handler.postDelayed(task, 1500L)
    }
    /**
     * Holds the last posted hide task so the next showToast can cancel it. It is set to null in
     * onDestroyView.
     */
    private var toastHideTask: Runnable? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // attachToRoot is false. The caller attaches the returned view.
        val view = inflater.inflate(R.layout.fragment_series_detail_v2, container, false)

        // Required view lookups; the first missing one is reported by its resource name
        var id = R.id.badge_imdb
        // A one-pass do-while used as a labelled block. Each lookup sets id before it runs, so a
        // break leaves id holding the first missing view, and the code after the loop reports that
        // view.
        bind@ do {
            val badgeImdb = ViewBindings.findChildViewById<View>(view, id) as LinearLayout? ?: break@bind
            id = R.id.badge_rt
            val badgeRt = ViewBindings.findChildViewById<View>(view, id) as LinearLayout? ?: break@bind
            id = R.id.btn_favorite
            val btnFavorite = ViewBindings.findChildViewById<View>(view, id) as ImageButton? ?: break@bind
            id = R.id.btn_play
            val btnPlay = ViewBindings.findChildViewById<View>(view, id) as AppCompatButton? ?: break@bind
            id = R.id.btn_season_selector
            val btnSeasonSelector = ViewBindings.findChildViewById<View>(view, id) as AppCompatButton? ?: break@bind
            id = R.id.btn_trailer
            val btnTrailer = ViewBindings.findChildViewById<View>(view, id) as AppCompatButton? ?: break@bind
            id = R.id.chip_container
            val chipContainer = ViewBindings.findChildViewById<View>(view, id) as TextView? ?: break@bind
            id = R.id.chip_language
            val chipLanguage = ViewBindings.findChildViewById<View>(view, id) as TextView? ?: break@bind
            id = R.id.chip_quality
            val chipQuality = ViewBindings.findChildViewById<View>(view, id) as TextView? ?: break@bind
            id = R.id.container_header
            // Some views are only checked for presence and not kept. The layout must still contain
            // them, but they are not passed to DetailBinding.
            if ((ViewBindings.findChildViewById<View>(view, id) as LinearLayout?) == null) break@bind
            id = R.id.iv_backdrop
            val ivBackdrop = ViewBindings.findChildViewById<View>(view, id) as ImageView? ?: break@bind
            id = R.id.layout_cast
            val layoutCast = ViewBindings.findChildViewById<View>(view, id) as LinearLayout? ?: break@bind
            id = R.id.layout_credits
            val layoutCredits = ViewBindings.findChildViewById<View>(view, id) as LinearLayout? ?: break@bind
            id = R.id.layout_director
            val layoutDirector = ViewBindings.findChildViewById<View>(view, id) as LinearLayout? ?: break@bind
            id = R.id.layout_hint_bar
            val layoutHintBar = ViewBindings.findChildViewById<View>(view, id) as LinearLayout? ?: break@bind
            id = R.id.layout_metadata
            if ((ViewBindings.findChildViewById<View>(view, id) as FlexboxLayout?) == null) break@bind
            id = R.id.layout_rating
            val layoutRating = ViewBindings.findChildViewById<View>(view, id) as LinearLayout? ?: break@bind
            id = R.id.layout_skeleton
            val layoutSkeleton = ViewBindings.findChildViewById<View>(view, id) ?: break@bind
            id = R.id.layout_summary
            val layoutSummary = ViewBindings.findChildViewById<View>(view, id) as LinearLayout? ?: break@bind
            id = R.id.layout_toast
            val layoutToast = ViewBindings.findChildViewById<View>(view, id) as LinearLayout? ?: break@bind
            id = R.id.ll_episodes_loading
            val llEpisodesLoading = ViewBindings.findChildViewById<View>(view, id) as LinearLayout? ?: break@bind
            id = R.id.panel_streams
            val panelStreams = ViewBindings.findChildViewById<View>(view, id) as LinearLayout? ?: break@bind
            id = R.id.pb_loading_central
            val pbLoadingCentral = ViewBindings.findChildViewById<View>(view, id) as ProgressBar? ?: break@bind
            id = R.id.pb_streams
            val pbStreams = ViewBindings.findChildViewById<View>(view, id) as ProgressBar? ?: break@bind
            id = R.id.rv_cast
            val rvCast = ViewBindings.findChildViewById<View>(view, id) as RecyclerView? ?: break@bind
            id = R.id.rv_episodes
            val rvEpisodes = ViewBindings.findChildViewById<View>(view, id) as RecyclerView? ?: break@bind
            id = R.id.rv_seasons
            if ((ViewBindings.findChildViewById<View>(view, id) as RecyclerView?) == null) break@bind
            id = R.id.rv_streams
            val rvStreams = ViewBindings.findChildViewById<View>(view, id) as RecyclerView? ?: break@bind
            id = R.id.scroll_series_header
            if ((ViewBindings.findChildViewById<View>(view, id) as NestedScrollView?) == null) break@bind
            id = R.id.section_episodes
            if ((ViewBindings.findChildViewById<View>(view, id) as LinearLayout?) == null) break@bind
            id = R.id.tv_age_rating
            val tvAgeRating = ViewBindings.findChildViewById<View>(view, id) as TextView? ?: break@bind
            id = R.id.tv_content_type
            if ((ViewBindings.findChildViewById<View>(view, id) as TextView?) == null) break@bind
            id = R.id.tv_director
            val tvDirector = ViewBindings.findChildViewById<View>(view, id) as TextView? ?: break@bind
            id = R.id.tv_director_label
            if ((ViewBindings.findChildViewById<View>(view, id) as TextView?) == null) break@bind
            id = R.id.tv_dot_1
            val tvDot1 = ViewBindings.findChildViewById<View>(view, id) as TextView? ?: break@bind
            id = R.id.tv_dot_2
            val tvDot2 = ViewBindings.findChildViewById<View>(view, id) as TextView? ?: break@bind
            id = R.id.tv_empty_episodes
            val tvEmptyEpisodes = ViewBindings.findChildViewById<View>(view, id) as TextView? ?: break@bind
            id = R.id.tv_episode_label
            val tvEpisodeLabel = ViewBindings.findChildViewById<View>(view, id) as TextView? ?: break@bind
            id = R.id.tv_episode_meta
            if ((ViewBindings.findChildViewById<View>(view, id) as TextView?) == null) break@bind
            id = R.id.tv_genre
            val tvGenre = ViewBindings.findChildViewById<View>(view, id) as TextView? ?: break@bind
            id = R.id.tv_imdb_rating
            val tvImdbRating = ViewBindings.findChildViewById<View>(view, id) as TextView? ?: break@bind
            id = R.id.tv_no_streams
            val tvNoStreams = ViewBindings.findChildViewById<View>(view, id) as TextView? ?: break@bind
            id = R.id.tv_plot
            val tvPlot = ViewBindings.findChildViewById<View>(view, id) as TextView? ?: break@bind
            id = R.id.tv_quality_badge
            if ((ViewBindings.findChildViewById<View>(view, id) as TextView?) == null) break@bind
            id = R.id.tv_rating_percentage
            val tvRatingPercentage = ViewBindings.findChildViewById<View>(view, id) as TextView? ?: break@bind
            id = R.id.tv_rt_rating
            val tvRtRating = ViewBindings.findChildViewById<View>(view, id) as TextView? ?: break@bind
            id = R.id.tv_runtime
            val tvRuntime = ViewBindings.findChildViewById<View>(view, id) as TextView? ?: break@bind
            id = R.id.tv_scan_line
            val tvScanLine = ViewBindings.findChildViewById<View>(view, id) as TextView? ?: break@bind
            id = R.id.tv_season_episode_count
            val tvSeasonEpisodeCount = ViewBindings.findChildViewById<View>(view, id) as TextView? ?: break@bind
            id = R.id.tv_season_progress
            val tvSeasonProgress = ViewBindings.findChildViewById<View>(view, id) as TextView? ?: break@bind
            id = R.id.tv_session_badge
            if ((ViewBindings.findChildViewById<View>(view, id) as TextView?) == null) break@bind
            id = R.id.tv_summary
            val tvSummary = ViewBindings.findChildViewById<View>(view, id) as TextView? ?: break@bind
            id = R.id.tv_title
            val tvTitle = ViewBindings.findChildViewById<View>(view, id) as TextView? ?: break@bind
            id = R.id.tv_toast
            val tvToast = ViewBindings.findChildViewById<View>(view, id) as TextView? ?: break@bind
            id = R.id.tv_year
            val tvYear = ViewBindings.findChildViewById<View>(view, id) as TextView? ?: break@bind
            id = R.id.view_scrim
            val viewScrim = ViewBindings.findChildViewById<View>(view, id) ?: break@bind

            // The layout root must be a ConstraintLayout. Any other root type makes this cast
            // throw ClassCastException.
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
            // Returning here is the only way past the block. Reaching the end of the block means a
            // lookup failed.
            return binding.root
        } while (false)

        // getResourceName turns the failed id into a name such as "package:id/btn_play", so the
        // exception names the missing view instead of a bare integer.
        val resourceName = inflater.context.resources.getResourceName(id)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    /**
     * Clears everything tied to the destroyed view so that coroutines or callbacks still running
     * find null rather than old views.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        val controller = actionsController
        if (controller != null) {
            // Dismisses a popup the actions controller may still be showing before its reference
            // is dropped.
            controller.popup?.dismiss()
            controller.popup = null
        }

        detailState = null
        headerBinder = null
        actionsController = null
        streamsController = null
        castController = null
        creditsController = null
        toastHideTask = null
        // Cleared last. After this, binding throws and the guard lambda set in onViewCreated
        // returns false.
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        // When the resource is false, the touch arrangement below is applied; when it is true, the
        // layout is left as inflated.
        if (!resources.getBoolean(R.bool.ui_uses_dpad_focus)) {
            // Touch layout: hide the hint bar and play button, move trailer and favorite next to the season selector
            binding.layoutHintBar.visibility = View.GONE

            // Converts dp to pixels. With a density of 2.0, the 48 dp height is 96 px and the 10
            // dp margin is 20 px; with 1.5, toInt truncates them to 72 and 15.
            val density = resources.displayMetrics.density

            binding.btnPlay.visibility = View.GONE

            // If the season selector's parent is not a ViewGroup, the trailer and favorite buttons
            // stay where they are.
            val layoutControls = binding.btnSeasonSelector.parent as? ViewGroup
            if (layoutControls != null) {
                // Each button is removed from its current parent first, because addView throws
                // IllegalStateException for a view that already has a parent.
                for (child in listOf<View>(binding.btnTrailer, binding.btnFavorite)) {
                    (child.parent as? ViewGroup)?.removeView(child)
                    val newLp = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        (48 * density).toInt()
                    )
                    newLp.marginStart = (10 * density).toInt()
                    // Appended after the existing children, so trailer and then favorite end up at
                    // the end of the season selector's row.
                    layoutControls.addView(child, newLp)
                }
            }
        }

        // Shared detail state for all controllers
        val state = DetailState(
            arguments?.getString("series_id"),
            arguments?.getString("poster_url"),
            arguments?.getString("backdrop_url"),
            { message: String -> showToast(message) }
        )
        // The same DetailState instance goes to every controller, so a value written through one
        // controller is seen by the others.
        detailState = state
        // The lambda returns true only while _binding is set, so after onDestroyView it reports
        // false.
        state.e = { _binding != null }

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
                        EpisodeClickHandler(0, this),
                        EpisodeClickHandler(1, this)
                )

        // Initialize Action Controller
        val controller = ContentBinding()
        // ContentBinding is filled field by field. All fields, including an empty item list, are
        // set before refresh() is called further down.
        controller.fragment = this
        controller.binding = binding
        controller.repository = repository
        controller.watchedStateRepository = watchedStateRepository
        controller.detailState = state
        controller.host = host
        // The list starts empty and is replaced elsewhere.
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
            // Stores the "trailer" argument in f on the shared state, before refresh() runs.
            detailState?.f = args.getString("trailer")
            // A null or empty backdrop URL skips Glide, leaving the image view as inflated.
            args.getString("backdrop_url")?.takeIf { it.isNotEmpty() }?.let { url ->
                Glide.with(this).load(url).centerCrop().into(binding.ivBackdrop)
            }
            // Runs once the controller is assigned and its fields are set, and while its item list
            // is still empty.
            actionsController?.refresh()
            
            // Initial Cast Load if available
            creditsController?.bind(args.getString("title"), null)
        }

        // Initialize episodes adapter
        streamsController?.let { sc ->
            val adapter =
                    EpisodesAdapter(
                            EpisodeSelectAction(sc, 0),
                            EpisodeSelectAction(sc, 1)
                    )
            // Copies sc.host.b into the adapter before the adapter is attached to the list.
            adapter.posterOverride = sc.host.b
            // The adapter is stored on the controller so that later page submissions and
            // updateVisibility can reach it.
            sc.adapter = adapter
            
            val rvEp = sc.binding.rvEpisodes
            val root = sc.binding.root
            val ctx = root.context
            
            // A horizontal, non-reversed list, so the episodes scroll sideways.
            rvEp.layoutManager = LinearLayoutManager(ctx, LinearLayoutManager.HORIZONTAL, false)
            rvEp.adapter = adapter
            // With no item animator, item changes are redrawn directly instead of animating.
            rvEp.itemAnimator = null
            
            // The load states go to SeriesStateCollector 0 (shimmer or empty text)
            adapter.addLoadStateListener { loadStates -> viewLifecycleOwner.lifecycleScope.launch { SeriesStateCollector(this@SeriesDetailFragment, 0).emit(loadStates) } }

            // Records the start time on the monotonic clock, which is not affected by wall-clock
            // changes, before the delayed check below is posted.
            sc.loadStartedAt = SystemClock.elapsedRealtime()
            // Runs updateVisibility once, 12250 ms after the start time recorded above. It is
            // posted on the root view.
            root.postDelayed({
                sc.updateVisibility()
            }, 12250L)
            // The pages of the selected season come through DetailFlowCollector 10 (collectLatest
            // cancels a pending submitData when a newer PagingData arrives).
        }

        // 3.5 Cast Setup
        creditsController?.let { crc ->
            val binding = crc.binding
            // The cast list is also horizontal.
            binding.rvCast.layoutManager = LinearLayoutManager(binding.root.context, LinearLayoutManager.HORIZONTAL, false)
            // Reading value creates the lazy adapter on first use, so the same adapter instance is
            // attached here and held by the controller.
            binding.rvCast.adapter = crc.adapterLazy.value
        }

        // 4. Center Panel Setup (Vertical Streams)
        castController?.let { msc ->
            val adapter = StreamOptionsAdapter { info -> msc.onContentClick(info) }
            // Stored on the controller so that it can submit filtered stream lists to this same
            // adapter.
            msc.adapter = adapter

            val panelBinding = msc.binding
            panelBinding.rvStreams.adapter = adapter

            // Tapping the scrim outside the panel closes it, with the same result as the back
            // handling below.
            panelBinding.viewScrim.setOnClickListener { msc.hidePanel() }
            // Each chip gets its own FilterClickListener on the same controller, told apart only
            // by the index passed in.
            panelBinding.chipQuality.setOnClickListener(FilterClickListener(msc, 1))
            panelBinding.chipLanguage.setOnClickListener(FilterClickListener(msc, 2))
            panelBinding.chipContainer.setOnClickListener(FilterClickListener(msc, 3))
            
            // Ensure spatial focusability for the filter chips
            panelBinding.chipQuality.isFocusable = true
            panelBinding.chipLanguage.isFocusable = true
            panelBinding.chipContainer.isFocusable = true

            // Panel starts hidden
            panelBinding.panelStreams.visibility = View.GONE
            // The scrim is hidden together with the panel. The back callback checks the panel's
            // visibility to decide whether to close it.
            panelBinding.viewScrim.visibility = View.GONE
        }

        // 5. Action Setup
        actionsController?.let { pc ->
            val pnlBinding = pc.binding
            // On touch layouts this button was already set to GONE above, but its listener is
            // still attached.
            pnlBinding.btnPlay.setOnClickListener { pc.playFocused() }
            
            // When b on the shared state is null, the favorite button is hidden and gets no
            // listener.
            val providerToSeries = pc.detailState?.b
            if (providerToSeries == null) {
                pnlBinding.btnFavorite.visibility = View.GONE
            } else {
                // This local flag is shared by the click listener and the load coroutine below.
                // Until the load finishes, the icon shows the border drawable and the first click
                // treats the series as not a favorite.
                var isFavorite = false
                pnlBinding.btnFavorite.setImageResource(R.drawable.ic_favorite_border)
                pnlBinding.btnFavorite.setOnClickListener {
                    // The flag flips before the write is launched, so quick repeated clicks
                    // alternate the value passed to setFavorite.
                    isFavorite = !isFavorite
                    viewLifecycleOwner.lifecycleScope.launch { pc.setFavorite(providerToSeries, isFavorite) }
                }
                
                // fragment was set to this above, so the !! holds. The stored favorite value
                // overwrites the local flag when the coroutine finishes.
                pc.fragment!!.viewLifecycleOwner.lifecycleScope.launch {
                    isFavorite = pc.isFavorite(providerToSeries)
                    pc.updateFavoriteIcon(isFavorite)
                }
            }
            
            // SERIES TRAILER BUTTON
            pnlBinding.btnTrailer.setOnClickListener { pc.playTrailer() }

            // The season selector button opens the controller's season selector.
            pnlBinding.btnSeasonSelector.setOnClickListener { pc.showSeasonSelector() }
        }

        // A second block on the same controller that only adds focus animations, so it does not
        // depend on the listeners set above.
        actionsController?.let { pc ->
            val pnlBinding = pc.binding
            // Scale the action buttons from their left edge on focus
            pnlBinding.btnPlay.pivotX = 0f
            // The pivot is set only on btnPlay. The other buttons keep their default pivot.
            val actionBtns = listOf<View>(
                pnlBinding.btnPlay,
                pnlBinding.btnTrailer,
                pnlBinding.btnFavorite,
                pnlBinding.btnSeasonSelector
            )
            // Gaining focus scales to 1.05 over 150 ms, and losing it animates back to 1.
            actionBtns.forEach { btn ->
                btn.setOnFocusChangeListener { v, hasFocus ->
                    val scale = if (hasFocus) 1.05f else 1f
                    v.animate().scaleX(scale).scaleY(scale).setDuration(150L).start()
                }
            }
        }

        // 6. Observe view model flows
        // Collected in the view lifecycle scope, so collection stops in onDestroyView. The
        // controllers are null-checked because onDestroyView clears them. DetailFlowCollector 1
        // follows the watched episodes, 3 the resume progress, and the last one starts the
        // collectors of header, counts, seasons, streams panel and player events.
        for (flow in listOf(1, 3, 13)) {
            // Each collector runs in its own coroutine, so a collector that suspends does not hold
            // up the others.
            viewLifecycleOwner.lifecycleScope.launch { DetailFlowCollector(flow, this@SeriesDetailFragment).run() }
        }

        // Back Press Handling
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, object : OnBackPressedCallback(true) {
            // While the streams panel is visible, back only closes the panel and the screen stays
            // open.
            override fun handleOnBackPressed() {
                // Reads _binding, so a back press after the view is gone takes the else branch
                // instead of throwing.
                if (_binding?.panelStreams?.visibility == View.VISIBLE) {
                    castController?.hidePanel()
                } else {
                    // The callback disables itself before re-dispatching. Otherwise onBackPressed
                    // would call this callback again instead of passing back to the next handler.
                    isEnabled = false
                    requireActivity().onBackPressedDispatcher.onBackPressed()
                }
            }
        })
    }

    /**
     * Lock for the double-checked creation of componentManager in generatedComponent.
     */
    private val lock = Any()
    /**
     * Set before the fields are filled, so a later onAttach (for example after the fragment is
     * re-attached) skips injection.
     */
    private var componentInjected = false
    /**
     * Volatile so that a thread reading componentManager outside the lock sees a fully constructed
     * manager.
     */
    @Volatile
    private var componentManager: FragmentComponentManager? = null

    /**
     * Injection runs on attach, before onCreateView, so the lateinit properties are set by the
     * time onViewCreated reads them.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The guard in inject keeps the work to one run.
        inject()
    }

    /**
     * Hilt's fragment factory wraps the default factory, so viewModels() can build Hilt view
     * models such as EpisodeViewModel.
     */
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = DefaultViewModelFactories.getFragmentFactory(this, super.defaultViewModelProviderFactory)

    /**
     * Views are inflated through a clone of the inflater whose context is Hilt's fragment context
     * wrapper, so the views can reach this fragment's component.
     */
    override fun onGetLayoutInflater(savedInstanceState: Bundle?): LayoutInflater {
        val genericInflater = super.onGetLayoutInflater(savedInstanceState)
        return genericInflater.cloneInContext(FragmentComponentManager.createContextWrapper(genericInflater, this))
    }

    /**
     * Not synchronized. It relies on being called from onAttach on the main thread.
     */
    private fun inject() {
        if (!componentInjected) {
            componentInjected = true
            // The component comes from generatedComponent(), which creates the manager on first
            // use, and is cast to FragmentComponent to reach the singleton providers.
            val fragmentComponent = generatedComponent() as FragmentComponent
            val singletonComponent = fragmentComponent.singletonComponent
            // Both repositories come from provider get() calls on the singleton component and are
            // cast to their declared types.
            watchedStateRepository = singletonComponent.watchedStateRepositoryProvider.get() as WatchedStateRepository
            repository = singletonComponent.xtreamRepositoryProvider.get() as XtreamRepository
            // The TMDB client of the application component.
            tmdbRemoteDataSource = singletonComponent.appConfig() as TMDBClient
        }
    }

    /**
     * Checks componentManager once without the lock and again inside it, so only the first caller
     * pays for locking and at most one manager is created.
     */
    override fun generatedComponent(): Any {
        if (componentManager == null) {
            synchronized(lock) {
                if (componentManager == null) {
                    componentManager = FragmentComponentManager(this)
                }
            }
        }
        // The !! holds because the field is set inside the lock before this line and is never set
        // back to null.
        return componentManager!!.generatedComponent()
    }
}
