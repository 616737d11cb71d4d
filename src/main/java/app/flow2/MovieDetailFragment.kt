/*
 * Shows one movie's detail screen: it reads the fragment arguments into fields, inflates the
 * layout into a binding, then wires click and focus listeners and launches view-lifecycle
 * coroutines that collect watched, favorite and view-model state. Hilt's component manager
 * supplies the inflater context, the view model factory and, on attach, two repositories. The
 * resume bar and play button text are rebuilt from the Continue Watching cache in onViewCreated
 * and again on every onResume. The binding exists only between onCreateView and onDestroyView, so
 * code that can run outside that window checks _binding first.
 */
package app.flow2

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import app.database.files.PlaybackUrlBuilder
import app.di.FragmentComponent
import app.movie.detail.CastListAdapter
import app.movie.detail.MovieDetailSetter
import app.movie.detail.SimilarAdapter
import app.trailer.YoutubeUrls
import app.ui.binding.MovieDetailBinding
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.debridxtream.tv.R
import com.google.android.flexbox.FlexboxLayout
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories
import dagger.hilt.android.internal.managers.FragmentComponentManager
import dagger.hilt.internal.GeneratedComponentManager
import java.util.Locale
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch
import prefs.LocalCache
import moviedetail.MovieDetailViewModel
import repository.WatchedStateRepository
import repository.XtreamRepository

/**
 * The v2 movie detail (layout `fragment_movie_detail_v2`), opened from the Movies tab with the movie's
 * arguments (stream_id, title, backdrop_url, poster_url, plot, year, genre, rating, container_ext,
 * direct_source, trailer): its fields enriched from TMDB, cast and similar rows, resume bar, play,
 * trailer, favourite and mark-watched.
 */
class MovieDetailFragment : Fragment(), GeneratedComponentManager<Any> {

    /**
     * Created through the Hilt factory returned by defaultViewModelProviderFactory below;
     * onViewCreated starts its loadDetails call.
     */
    val viewModel: MovieDetailViewModel by viewModels()
    
    /**
     * When null, the favorite button is hidden and no watched wiring is set up.
     */
    var streamId: String? = null
    var title: String? = null
    var backdropUrl: String? = null
    var posterUrl: String? = null
    /**
     * Default kept only until onViewCreated, which also falls back to "mp4" when the argument is
     * missing.
     */
    var containerExt: String = "mp4"
    var directSource: String? = null
    /**
     * True when the boolean argument is set or "source" equals "debrid" in any case; it switches
     * the watched key to the TMDB or IMDb id and sends a null stream id to loadDetails.
     */
    var isDebrid: Boolean = false
    var sourceRail: String? = null
    
    var trailerUrl: String? = null
    /**
     * Parsed with toIntOrNull, so a non-numeric value leaves this null instead of throwing.
     */
    var tmdbId: Int? = null
    var imdbId: String? = null
    
    /**
     * Assigned in onViewCreated; reading it earlier throws UninitializedPropertyAccessException.
     */
    internal lateinit var castAdapter: CastListAdapter
    lateinit var similarAdapter: SimilarAdapter
    
    // Resume state
    var hasResume: Boolean = false
    /**
     * Stays zero unless updateResumeState finds a partial watch.
     */
    var resumePosition: Long = 0L
    var _binding: MovieDetailBinding? = null
    /**
     * Throws outside the view lifecycle; callbacks that may run after onDestroyView should read
     * _binding instead.
     */
    val binding get() = _binding!!
    val mainHandler = Handler(Looper.getMainLooper())
    /** The trailer preview waiting for focus to stay on the trailer button. */
    var pendingPreview: Runnable? = null
    /**
     * The same handler as mainHandler, so cancelTrailerPreview can remove what was posted on it.
     */
    val previewHandler get() = mainHandler
    var trailerLoaded = false

    /**
     * Does nothing when no preview is pending.
     */
    fun cancelTrailerPreview() {
        pendingPreview?.let(previewHandler::removeCallbacks)
        pendingPreview = null
    }
    /**
     * A deferred backdrop load; flushPendingBackdrop removes it and, while backdropPending is set,
     * loads the image at once.
     */
    var pendingBackdropLoad: Runnable? = null
    var backdropPending = false
    
    // Injected repositories
    lateinit var watchedStateRepository: WatchedStateRepository
    lateinit var xtreamRepository: XtreamRepository
    
    /**
     * Lazy, so the component is only built once something first asks for it.
     */
    private val componentManager by lazy { FragmentComponentManager(this) }

    override fun generatedComponent(): Any = componentManager.generatedComponent()

    /**
     * The wrapped context lets views inflated by this fragment reach its Hilt component.
     */
    override fun onGetLayoutInflater(savedInstanceState: Bundle?): LayoutInflater {
        val inflater = super.onGetLayoutInflater(savedInstanceState)
        return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this))
    }

    /**
     * Hilt's factory wraps the default one so view models with injected constructors can be built.
     */
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = DefaultViewModelFactories.getFragmentFactory(this, super.defaultViewModelProviderFactory)

    /**
     * Injection runs here, before onCreateView, so the repositories are set before any view code
     * uses them.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        inject()
    }

    var injected = false

    fun inject() {
        // The flag keeps the repositories from being fetched twice.
        if (injected) return
        injected = true
        
        // Throws ClassCastException if the generated component is not a FragmentComponent.
        val appComponent = (generatedComponent() as FragmentComponent).singletonComponent
        
        watchedStateRepository = appComponent.watchedStateRepositoryProvider.get() as WatchedStateRepository
        xtreamRepository = appComponent.xtreamRepositoryProvider.get() as XtreamRepository
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // attachToRoot is false because the fragment manager adds the returned view itself.
        val root = inflater.inflate(R.layout.fragment_movie_detail_v2, container, false)

        // Every view of the layout is required; the first missing one is reported by its resource name
        fun <T : View> requireChild(id: Int): T =
            ViewBindings.findChildViewById<T>(root, id)
                ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(id))

        val badgeImdb: LinearLayout = requireChild(R.id.badge_imdb)
        val badgeRt: LinearLayout = requireChild(R.id.badge_rt)
        val btnBack: ImageButton = requireChild(R.id.btn_back)
        val btnFavorite: ImageButton = requireChild(R.id.btn_favorite)
        val btnMarkWatched: AppCompatButton = requireChild(R.id.btn_mark_watched)
        val btnPlay: AppCompatButton = requireChild(R.id.btn_play)
        val btnTrailer: AppCompatButton = requireChild(R.id.btn_trailer)
        // Looked up only so the layout must contain them; the binding keeps no reference.
        requireChild<FlexboxLayout>(R.id.container_actions)
        requireChild<LinearLayout>(R.id.group_details)
        val headerSimilar: TextView = requireChild(R.id.header_similar)
        val ivBackdrop: ImageView = requireChild(R.id.iv_backdrop)
        requireChild<LinearLayout>(R.id.layout_cast)
        val layoutDirector: LinearLayout = requireChild(R.id.layout_director)
        requireChild<FlexboxLayout>(R.id.layout_metadata_row)
        val layoutResumeBar: LinearLayout = requireChild(R.id.layout_resume_bar)
        val layoutSimilarRow: LinearLayout = requireChild(R.id.layout_similar_row)
        requireChild<LinearLayout>(R.id.layout_top_bar)
        val pbLoadingCentral: ProgressBar = requireChild(R.id.pb_loading_central)
        val pbResume: ProgressBar = requireChild(R.id.pb_resume)
        val rvCast: RecyclerView = requireChild(R.id.rv_cast)
        val rvSimilar: RecyclerView = requireChild(R.id.rv_similar)
        requireChild<NestedScrollView>(R.id.scroll_details)
        val tvAgeRating: TextView = requireChild(R.id.tv_age_rating)
        val tvBackHint: TextView = requireChild(R.id.tv_back_hint)
        requireChild<TextView>(R.id.tv_breadcrumb_type)
        val tvCastTitle: TextView = requireChild(R.id.tv_cast_title)
        val tvContentType: TextView = requireChild(R.id.tv_content_type)
        val tvDirector: TextView = requireChild(R.id.tv_director)
        requireChild<TextView>(R.id.tv_dot_1)
        requireChild<TextView>(R.id.tv_dot_2)
        val tvDuration: TextView = requireChild(R.id.tv_duration)
        val tvGenre: TextView = requireChild(R.id.tv_genre)
        val tvImdbRating: TextView = requireChild(R.id.tv_imdb_rating)
        val tvPlot: TextView = requireChild(R.id.tv_plot)
        val tvRating: TextView = requireChild(R.id.tv_rating)
        val tvResumeElapsed: TextView = requireChild(R.id.tv_resume_elapsed)
        val tvResumeRemaining: TextView = requireChild(R.id.tv_resume_remaining)
        val tvRtRating: TextView = requireChild(R.id.tv_rt_rating)
        val tvTitle: TextView = requireChild(R.id.tv_title)
        val tvWatchedBadge: TextView = requireChild(R.id.tv_watched_badge)
        val tvYear: TextView = requireChild(R.id.tv_year)

        // The layout root must be a ConstraintLayout or this cast throws.
        val rootLayout = root as ConstraintLayout
        // Arguments are positional, so their order must match the binding constructor exactly.
        _binding = MovieDetailBinding(
            rootLayout,
            badgeImdb,
            badgeRt,
            btnBack,
            btnFavorite,
            btnMarkWatched,
            btnPlay,
            btnTrailer,
            headerSimilar,
            ivBackdrop,
            layoutDirector,
            layoutResumeBar,
            layoutSimilarRow,
            pbLoadingCentral,
            pbResume,
            rvCast,
            rvSimilar,
            tvAgeRating,
            tvBackHint,
            tvCastTitle,
            tvContentType,
            tvDirector,
            tvDuration,
            tvGenre,
            tvImdbRating,
            tvPlot,
            tvRating,
            tvResumeElapsed,
            tvResumeRemaining,
            tvRtRating,
            tvTitle,
            tvWatchedBadge,
            tvYear,
        )
        return rootLayout
    }
    
    override fun onDestroyView() {
        // Runs before _binding is cleared because a pending backdrop load writes into
        // binding.ivBackdrop.
        flushPendingBackdrop()
        super.onDestroyView()
        // Cleared after super so nothing keeps the destroyed views.
        _binding = null
    }
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Throws IllegalStateException when the fragment was opened without arguments.
        val args = requireArguments()
        streamId = args.getString("stream_id")
        title = args.getString("title")
        backdropUrl = args.getString("backdrop_url")
        posterUrl = args.getString("poster_url")
        val plot = args.getString("plot")
        val year = args.getString("year")
        val genre = args.getString("genre")
        val rtMovieRating = args.getString("rating")
        containerExt = args.getString("container_ext") ?: "mp4"
        directSource = args.getString("direct_source")
        val trailer = args.getString("trailer")
        // A missing "source" gives false, as the nullable equals returns false when its receiver
        // is null.
        isDebrid = args.getBoolean("is_debrid", false) || args.getString("source").equals("debrid", ignoreCase = true)
        sourceRail = args.getString("source_rail")
        
        // TMDB ID may arrive as "tmdb_id" or "tmdbId"; normalized to Int?
        val tmdbRaw = firstNonBlankString(args, "tmdb_id", "tmdbId")
        // For example " 603 " is trimmed to "603" and becomes 603; "tt123" becomes null.
        tmdbId = tmdbRaw?.toIntOrNull()
        imdbId = firstNonBlankString(args, "imdb_id", "imdbId")
        
        // Setup UI
        binding.tvContentType.text = binding.tvContentType.context.getString(R.string.ui_feature_film)
        binding.tvTitle.text = title ?: getString(R.string.c_loading_ellipsis)
        binding.tvPlot.text = if (plot.isNullOrBlank()) getString(R.string.c_no_plot_available) else plot
        // Blank or missing values fall back to placeholders; a blank rating leaves the text empty.
        binding.tvYear.text = if (year.isNullOrBlank()) "N/A" else year
        binding.tvGenre.text = if (genre.isNullOrBlank()) getString(R.string.ui_genre) else genre
        binding.tvRating.text = if (rtMovieRating.isNullOrBlank()) "" else rtMovieRating

        // "Back to" hint; hidden when no source rail is given.
        val rail = sourceRail?.trim()
        // Whitespace-only rails count as blank after the trim, so the hint is hidden.
        if (rail.isNullOrBlank()) {
            binding.tvBackHint.visibility = View.GONE
        } else {
            // A rail of "movies" is shown upper-cased as "MOVIES" using the default locale.
            binding.tvBackHint.text = getString(R.string.f_back_to, rail.uppercase(Locale.getDefault()))
            binding.tvBackHint.visibility = View.VISIBLE
        }
        
        // Setup Cast list
        castAdapter = CastListAdapter()
        binding.rvCast.layoutManager =
            LinearLayoutManager(binding.rvCast.context, LinearLayoutManager.HORIZONTAL, false)
        binding.rvCast.adapter = castAdapter
        // Both cast views start hidden.
        binding.tvCastTitle.visibility = View.GONE
        binding.rvCast.visibility = View.GONE
        
        // Setup Similar list
        val actionDispatcher = MovieOpenAction(this)
        similarAdapter = SimilarAdapter(actionDispatcher)
        binding.rvSimilar.layoutManager =
            LinearLayoutManager(binding.rvSimilar.context, LinearLayoutManager.HORIZONTAL, false)
        binding.rvSimilar.adapter = similarAdapter
        binding.tvWatchedBadge.visibility = View.GONE
        
        val currentStreamId = streamId
        if (currentStreamId != null) {
            // The watched-state key the player records: the stream id, or a debrid title's TMDB
            // (else IMDb) id.
            val sourceId = if (isDebrid) tmdbId?.toString() ?: imdbId.orEmpty() else currentStreamId
            val playUrl = PlaybackUrlBuilder.buildIdentityKey(sourceId, title, year)

            // Mark as watched
            val watchedState = Ref.BooleanRef()
            val markWatchedRunner =
                ClickLaunchListener(this, watchedState, playUrl, currentStreamId)
            binding.btnMarkWatched.setOnClickListener(markWatchedRunner)
            // Launched in the view lifecycle scope, so it is cancelled when the view is destroyed.
            viewLifecycleOwner.lifecycleScope.launch { FavoriteToggleCoroutine(this@MovieDetailFragment, watchedState, playUrl).collectWatchedWhenStarted() }
        }
        
        // Load backdrop
        backdropUrl?.let {
            // Blank URLs are skipped; the image fades in over 250 ms.
            if (it.isNotBlank()) {
                Glide.with(this).load(it)
                    .transition(DrawableTransitionOptions.withCrossFade(250))
                    .into(binding.ivBackdrop)
            }
        }
        
        // Back button
        binding.btnBack.setOnClickListener(DetailClickListener(this, 0))
        
        // Play button
        binding.pbLoadingCentral.visibility = View.GONE
        binding.btnPlay.setOnClickListener(DetailClickListener(this, 1))
        
        // Trailer button
        trailerUrl = trailer
        // With awaitingTrailer false the central spinner stays hidden even when no trailer is
        // playable.
        updateTrailerButton(trailer, awaitingTrailer = false)
        binding.btnTrailer.setOnClickListener(DetailClickListener(this, 2))
        
        // Favorite button
        if (currentStreamId == null) {
            // With no stream id the favorite button is hidden.
            binding.btnFavorite.visibility = View.GONE
        } else {
            // Initial state
            val favoriteState = Ref.BooleanRef()
            // The outline icon shows until the favorites collector reports the stored state.
            binding.btnFavorite.setImageResource(R.drawable.ic_favorite_border)
            binding.btnFavorite.setOnClickListener(FavoriteClickListener(this, favoriteState, currentStreamId))
            viewLifecycleOwner.lifecycleScope.launch { FavoriteToggleCoroutine(this@MovieDetailFragment, favoriteState, currentStreamId).collectFavoritesWhenStarted() }
        }
        
        // Load details from the view model and observe its state
        viewModel.loadDetails(if (isDebrid) null else streamId, title, year, trailer)
        // ObserveStateCoroutine receives the same integer-kind convention as the click listeners,
        // here 1.
        viewLifecycleOwner.lifecycleScope.launch(block = ObserveStateCoroutine(this, 1))
        
        // Action buttons
        val actionButtons = listOf<View>(
            binding.btnPlay,
            binding.btnTrailer,
            binding.btnFavorite,
            binding.btnMarkWatched
        )
        
        // Scale the play button from its left edge
        binding.btnPlay.pivotX = 0f
        
        // Initial state - slightly dimmed buttons
        for (button in actionButtons) {
            // Each action button starts slightly transparent and shares one ActionFocusListener
            // class for focus changes.
            button.alpha = 0.9f
            button.setOnFocusChangeListener(ActionFocusListener(this))
        }
        
        // Posted so focus is requested after layout; the _binding check skips it if the view is
        // already gone.
        binding.root.post { _binding?.btnPlay?.requestFocus() }
        
        // Update resume state on load
        updateResumeState()
        
        // Load ratings by IMDb ID
        loadRatings()
    }

    override fun onResume() {
        super.onResume()
        // Recomputed here so returning from playback refreshes the bar and button label.
        updateResumeState()
    }
    
    fun updateResumeState() {
        // Called from onResume too, which can run while no view exists.
        if (_binding == null) return
        // Check if we have saved progress for this movie
        // The Continue Watching entry the player saved for this movie (by stream id, else by title).
        val progress = LocalCache(requireContext()).getContinueWatching().firstOrNull {
            it.seriesId == null && (it.contentId == streamId || (streamId == null && it.title == title))
        }
        
        val position = progress?.position ?: 0L
        val duration = progress?.duration ?: 0L
        // For example 1,800,000 ms watched of 6,000,000 ms gives 30; a zero duration gives 0.
        val pct = if (duration > 0) (position * 100 / duration).toInt() else 0
        
        // Integer division drops edge cases: 30,000 ms of 6,000,000 ms gives 0 and shows no resume
        // bar, and a finished movie at 100 shows none either.
        hasResume = progress != null && position > 0 && pct in 1..99
        resumePosition = if (hasResume) position else 0L
        
        if (hasResume) {
            // Show resume bar
            binding.tvResumeElapsed.text = getString(R.string.f_resume_from, formatDuration(position))
            // Remaining time is duration minus position; formatDuration clamps a negative value to
            // zero.
            val remaining = duration - position
            binding.tvResumeRemaining.text = getString(R.string.f_time_left, formatDuration(remaining))
            binding.pbResume.progress = pct
            binding.layoutResumeBar.visibility = View.VISIBLE
        } else {
            binding.layoutResumeBar.visibility = View.GONE
        }
        
        // Update Play button text
        binding.btnPlay.text = getString(if (hasResume) R.string.resume_choice_resume else R.string.movie_detail_watch_now)
    }

    /** The title, and the age rating beside it (hidden when there is none). */
    fun setHeaderTitle(title: String?, ageRating: String?) {
        // Returns quietly when the view has already been destroyed.
        val binding = _binding ?: return
        binding.tvTitle.text = title ?: getString(R.string.c_loading_ellipsis)
        binding.tvAgeRating.text = ageRating.orEmpty()
        binding.tvAgeRating.visibility = if (ageRating.isNullOrBlank()) View.GONE else View.VISIBLE
    }

    fun formatDuration(ms: Long): String {
        // Negative input is clamped to zero; 3,723,000 ms gives "1:02:03" and 125,000 ms gives
        // "2:05".
        val totalSeconds = (if (ms < 0) 0L else ms) / 1000L
        val hours = totalSeconds / 3600L
        val minutes = (totalSeconds % 3600L) / 60L
        val seconds = totalSeconds % 60L
        // Locale.US keeps ASCII digits whatever the device locale.
        return if (hours > 0L) String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds)
        else String.format(Locale.US, "%d:%02d", minutes, seconds)
    }

    fun updateTrailerButton(trailerUrl: String?, awaitingTrailer: Boolean) {
        // A trailer counts as available only when YoutubeUrls.parseTrailer returns a value for it.
        val isAvailable = YoutubeUrls.parseTrailer(trailerUrl) != null
        binding.btnTrailer.isEnabled = isAvailable
        binding.btnTrailer.alpha = if (isAvailable) 1.0f else 0.6f
        // The spinner shows only while a trailer is awaited and none is playable yet.
        binding.pbLoadingCentral.visibility = if (awaitingTrailer && !isAvailable) View.VISIBLE else View.GONE
    }

    fun loadRatings() {
        // With no IMDb id, no ratings lookup is started. The ratings lookup itself (SearchUpdateLambda
        // kind 4) names no service, so the IMDb and RT badges stay hidden.
        imdbId ?: return
    }

    fun flushPendingBackdrop() {
        // Removes any deferred load first, so the image is not loaded twice.
        pendingBackdropLoad?.let { mainHandler.removeCallbacks(it) }
        pendingBackdropLoad = null
        // A load happens only when one was pending and the views still exist.
        if (!backdropPending || _binding == null) return
        backdropPending = false
        // A blank or missing URL clears the pending flag without loading anything.
        val url = backdropUrl?.takeIf { it.isNotBlank() } ?: return
        Glide.with(this).load(url).centerCrop()
            .transition(DrawableTransitionOptions.withCrossFade(400))
            .into(binding.ivBackdrop)
    }
    
    companion object {
        /**
         * For example 135 gives "2H 15M" and 45 gives "45M".
         */
        fun formatMinutes(min: Int): String {
            val h = min / 60
            val m = min % 60
            return if (h > 0) "${h}H ${m}M" else "${m}M"
        }

        /**
         * Keys are tried in the given order, and the first value that is non-blank after trimming
         * is returned trimmed; null means none had one.
         */
        fun firstNonBlankString(args: Bundle, vararg keys: String): String? {
            for (key in keys) {
                val value = args.getString(key)?.trim()
                if (!value.isNullOrBlank()) return value
            }
            return null
        }
    }
}
