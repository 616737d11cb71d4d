package app.flow2

import android.app.Activity
import android.content.Context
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
import androidx.fragment.app.viewModels
import androidx.lifecycle.d1_2
import androidx.lifecycle.u0_2
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.dispatch.ActionDispatcher
import app.dispatch.TaskRunner
import app.database.files.PlaybackUrlBuilder
import app.di.FragmentComponent
import app.movie.detail.CastListAdapter
import app.movie.detail.SimilarAdapter
import app.series.worker.SearchUpdateLambda
import app.settings2.ContinueWatchingStore
import app.trailer.YoutubeUrls
import app.ui.binding.MovieDetailBinding
import com.debridxtream.tv.R
import com.google.android.flexbox.FlexboxLayout
import hj.g0_2
import java.util.Locale
import l1.y_2
import ob.t1_2
import repository.WatchedStateRepository
import repository.XtreamRepository
import tl.e0_2

class MovieDetailFragment : y_2(), wh.b_2 {

    private val viewModel: MovieDetailViewModel by viewModels()
    
    var streamId: String? = null
    var title: String? = null
    var backdropUrl: String? = null
    var posterUrl: String? = null
    var containerExt: String = "mp4"
    var directSource: String? = null
    var isDebrid: Boolean = false
    var sourceRail: String? = null
    
    var trailerUrl: String? = null
    var tmdbId: Int? = null
    var imdbId: String? = null
    
    lateinit var castAdapter: CastListAdapter
    lateinit var similarAdapter: SimilarAdapter
    
    // Resume state
    var hasResume: Boolean = false
    var resumePosition: Long = 0L
    var _binding: MovieDetailBinding? = null
    private val binding get() = _binding!!
    val mainHandler = Handler(Looper.getMainLooper())
    var pendingBackdropLoad: TaskRunner? = null
    var backdropPending = false
    
    // Injected repositories
    lateinit var watchedStateRepository: WatchedStateRepository
    lateinit var xtreamRepository: XtreamRepository
    
    var contextWrapper: uh.h_2? = null
    var hiltContextReady = false
    val injectLock = Any()
    var injected = false
    
    override fun M(context: Context) {
        super.M(context)
        ensureInjected()
        inject()
    }
    
    @Suppress("DEPRECATION")
    override fun L(activity: Activity) {
        super.L(activity)
        val wrapper = contextWrapper
        // Fails when a second attach brings a different activity than the one the existing wrapper
        // was built for.
        nm.d_2.h(
            wrapper == null || uh.f_2.c(wrapper) == activity,
            "onAttach called multiple times with different Context! Hilt Fragments should not be retained.",
        )
        ensureInjected()
        inject()
    }

    fun ensureInjected() {
        // The wrapper is built once. Later calls keep the first context.
        if (contextWrapper == null) {
            contextWrapper = uh.h_2(super.w(), this)
            hiltContextReady = g0_2.K(super.w())
        }
    }
    
    override fun w(): Context? {
        // Returns null only while there is no base context and the wrapper was never marked ready.
        // Otherwise it always returns the wrapper.
        if (super.w() == null && !hiltContextReady) {
            return null
        }
        ensureInjected()
        return contextWrapper
    }
    
    override fun S(savedInstanceState: Bundle?): LayoutInflater {
        val inflater = super.S(savedInstanceState)
        // Views inflated through this inflater see the wrapped context instead of the plain one.
        return inflater.cloneInContext(uh.h_2(inflater, this))
    }
    
    fun inject() {
        // M and L both call this, so the flag keeps the repositories from being fetched twice.
        if (injected) return
        injected = true
        
        val appComponent = (b() as FragmentComponent).singletonComponent
        
        watchedStateRepository = appComponent.watchedStateRepositoryProvider.get()
        xtreamRepository = appComponent.xtreamRepositoryProvider.get()
    }
    
    override fun f(): d1_2 {
        return t1_2.I(this, super.f())
    }
    
    @Volatile
    var componentManagerInstance: uh.f_2? = null
    
    override fun b(): Any {
        // Double-checked locking on injectLock, with @Volatile on the field, creates the instance
        // only once even under concurrent calls.
        if (componentManagerInstance == null) {
            synchronized(injectLock) {
                if (componentManagerInstance == null) {
                    componentManagerInstance = uh.f_2(this)
                }
            }
        }
        return componentManagerInstance!!.b()
    }
    
    override fun O(
        inflater: LayoutInflater,
        container: ViewGroup?,
    ): View {
        val root = inflater.inflate(R.layout.fragment_movie_detail_v2, container, false)

        // Every view of the layout is required; the first missing one is reported by its resource name
        fun <T : View> requireChild(id: Int): T =
            m8.f_2.A<T>(root, id)
                ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(id))

        val badgeImdb: LinearLayout = requireChild(R.id.badge_imdb)
        val badgeRt: LinearLayout = requireChild(R.id.badge_rt)
        val btnBack: ImageButton = requireChild(R.id.btn_back)
        val btnFavorite: ImageButton = requireChild(R.id.btn_favorite)
        val btnMarkWatched: AppCompatButton = requireChild(R.id.btn_mark_watched)
        val btnPlay: AppCompatButton = requireChild(R.id.btn_play)
        val btnTrailer: AppCompatButton = requireChild(R.id.btn_trailer)
        // Views that are only looked up here are not stored in the binding, but they are still
        // required, so a layout without them fails at inflation.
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

        // This cast throws if the layout root is not a ConstraintLayout.
        val rootLayout = root as ConstraintLayout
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
    
    override fun Q() {
        // This must run before _binding is cleared, because flushPendingBackdrop returns early
        // without a binding and would drop a pending backdrop load.
        flushPendingBackdrop()
        super.Q()
        _binding = null
    }
    
    override fun Y(view: View, savedInstanceState: Bundle?) {
        val args = e0()
        streamId = args.getString("stream_id")
        title = args.getString("title")
        backdropUrl = args.getString("backdrop_url")
        posterUrl = args.getString("poster_url")
        val plot = args.getString("plot")
        val year = args.getString("year")
        val genre = args.getString("genre")
        val rtMovieRating = args.getString("rating")
        // The extension falls back to "mp4" when the argument is absent.
        containerExt = args.getString("container_ext") ?: "mp4"
        directSource = args.getString("direct_source")
        val trailer = args.getString("trailer")
        // Either the boolean flag or a "source" of "debrid" in any case turns on debrid mode. A
        // missing "source" counts as not debrid.
        isDebrid = args.getBoolean("is_debrid", false) || args.getString("source").equals("debrid", ignoreCase = true)
        sourceRail = args.getString("source_rail")
        
        // TMDB ID may arrive as "tmdb_id" or "tmdbId"; normalized to Int?
        val tmdbRaw = firstNonBlankString(args, "tmdb_id", "tmdbId")
        // A non-numeric value becomes null rather than throwing.
        tmdbId = tmdbRaw?.toIntOrNull()
        imdbId = firstNonBlankString(args, "imdb_id", "imdbId")
        
        // Setup UI
        binding.tvContentType.text = binding.tvContentType.context.getString(R.string.ui_feature_film)
        // The title shows a loading text until one is supplied, and a missing rating leaves the
        // text empty rather than showing a placeholder.
        binding.tvTitle.text = title ?: B(R.string.c_loading_ellipsis)
        binding.tvPlot.text = if (plot.isNullOrBlank()) B(R.string.c_no_plot_available) else plot
        binding.tvYear.text = if (year.isNullOrBlank()) "N/A" else year
        binding.tvGenre.text = if (genre.isNullOrBlank()) B(R.string.ui_genre) else genre
        binding.tvRating.text = if (rtMovieRating.isNullOrBlank()) "" else rtMovieRating

        // "Back to" hint; hidden when no source rail is given.
        val rail = sourceRail?.trim()
        if (rail.isNullOrBlank()) {
            binding.tvBackHint.visibility = View.GONE
        } else {
            // The rail name is trimmed and upper-cased with the device's default locale.
            binding.tvBackHint.text = C(R.string.f_back_to, rail.uppercase(Locale.getDefault()))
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
        val actionDispatcher = ActionDispatcher(this, 2)
        similarAdapter = SimilarAdapter(actionDispatcher)
        binding.rvSimilar.layoutManager =
            LinearLayoutManager(binding.rvSimilar.context, LinearLayoutManager.HORIZONTAL, false)
        binding.rvSimilar.adapter = similarAdapter
        binding.tvWatchedBadge.visibility = View.GONE
        
        val currentStreamId = streamId
        // Watched, favorite and playback-URL wiring need a stream id. Without one the mark-watched
        // button gets no listener and the favorite button is hidden.
        if (currentStreamId != null) {
            // ── Build stream URL (Xtream or Debrid) ───────────────────────────────────
            val playUrl = if (isDebrid) {
                PlaybackUrlBuilder.Companion.buildDebridUrl(tmdbId?.toString(), imdbId, title, year)
            } else {
                PlaybackUrlBuilder.Companion.buildUrl(currentStreamId, title, year)
            }
            val sourceStr = if (isDebrid) "debrid" else "xtream"

            // Mark as watched
            val watchedState = kotlin.jvm.internal.t_2()
            val markWatchedRunner =
                ClickLaunchListener(this, watchedState, playUrl, currentStreamId, sourceStr, year)
            binding.btnMarkWatched.setOnClickListener(markWatchedRunner)
            e0_2.w(u0_2.d(D()), null, null, FavoriteToggleCoroutine(this, playUrl, watchedState, null, 4), 3)
        }
        
        // Load backdrop
        backdropUrl?.let {
            if (it.isNotBlank()) {
                com.bumptech.glide.c_2.b(w()).d(this).n(it)
                    .N(p6.b_2.c(250))
                    .J(binding.ivBackdrop)
            }
        }
        
        // Back button
        binding.btnBack.setOnClickListener(DetailClickListener(this, 0))
        
        // Play button
        binding.pbLoadingCentral.visibility = View.GONE
        binding.btnPlay.setOnClickListener(DetailClickListener(this, 1))
        
        // Trailer button
        trailerUrl = trailer
        updateTrailerButton(trailer, awaitingTrailer = false)
        binding.btnTrailer.setOnClickListener(DetailClickListener(this, 2))
        
        // Favorite button
        if (currentStreamId == null) {
            binding.btnFavorite.visibility = View.GONE
        } else {
            // Initial state
            val favoriteState = kotlin.jvm.internal.t_2()
            binding.btnFavorite.setImageResource(R.drawable.ic_favorite_border)
            binding.btnFavorite.setOnClickListener(FavoriteClickListener(this, favoriteState, currentStreamId, 0))
            e0_2.w(u0_2.d(D()), null, null, FavoriteToggleCoroutine(this, favoriteState, currentStreamId, null, 2), 3)
        }
        
        // Load details from the view model and observe its state
        viewModel.loadDetails(title, year, trailer)
        e0_2.w(u0_2.d(D()), null, null, ObserveStateCoroutine(this, null, 1), 3)
        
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
            // All four action buttons start at 0.9 alpha and share one focus listener.
            button.alpha = 0.9f
            button.setOnFocusChangeListener(ActionFocusListener(this, 0))
        }
        
        binding.root.post(MovieDetailRunnable(this, 0))
        
        // Update resume state on load
        updateResumeState()
        
        // Load ratings by IMDb ID
        loadRatings()
    }

    override fun U() {
        super.U()
        // Progress is checked again here as well as at view setup, so the resume bar and the Play
        // label follow the latest stored position.
        updateResumeState()
    }
    
    fun updateResumeState() {
        // Returns early once the views are gone, so it is safe to call from U after the view is
        // released.
        if (_binding == null) return
        // Check if we have saved progress for this movie
        val store = ContinueWatchingStore(f0())
        val progress = store.findProgress(streamId, tmdbId?.toString(), imdbId, title)
        
        val position = progress?.currentPosition ?: 0L
        val duration = progress?.totalDuration ?: 0L
        // Integer percent, rounded down. A zero or missing duration gives 0, which also avoids
        // dividing by zero.
        val pct = if (duration > 0) (position * 100 / duration).toInt() else 0
        
        // A resume point needs a positive position and a whole percent of 1 to 99. With duration
        // 7,200,000 ms, a 5,000 ms position gives 0% and no resume, 1,800,000 ms gives 25% and a
        // resume, and a position at or past the duration gives 100% or more and no resume.
        hasResume = progress != null && position > 0 && pct in 1..99
        resumePosition = if (hasResume) position else 0L
        
        if (hasResume) {
            // Show resume bar
            binding.tvResumeElapsed.text = C(R.string.f_resume_from, formatDuration(position))
            // Always positive here, because a percent of 99 or less implies the position is below
            // the duration.
            val remaining = duration - position
            binding.tvResumeRemaining.text = C(R.string.f_time_left, formatDuration(remaining))
            binding.pbResume.progress = pct
            binding.layoutResumeBar.visibility = View.VISIBLE
        } else {
            binding.layoutResumeBar.visibility = View.GONE
        }
        
        // Update Play button text
        binding.btnPlay.text = B(if (hasResume) R.string.resume_choice_resume else R.string.movie_detail_watch_now)
    }

    fun formatDuration(ms: Long): String {
        // Negative input is treated as 0. For example, 3,725,000 ms gives "1:02:05" and 65,000 ms
        // gives "1:05". Locale.US keeps ASCII digits whatever the device locale.
        val totalSeconds = (if (ms < 0) 0L else ms) / 1000L
        val hours = totalSeconds / 3600L
        val minutes = (totalSeconds % 3600L) / 60L
        val seconds = totalSeconds % 60L
        return if (hours > 0L) String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds)
        else String.format(Locale.US, "%d:%02d", minutes, seconds)
    }

    fun updateTrailerButton(trailerUrl: String?, awaitingTrailer: Boolean) {
        // The button is enabled only when YoutubeUrls.parseTrailer accepts the URL. Otherwise it
        // is dimmed to 0.6.
        val isAvailable = YoutubeUrls.parseTrailer(trailerUrl) != null
        binding.btnTrailer.isEnabled = isAvailable
        binding.btnTrailer.alpha = if (isAvailable) 1.0f else 0.6f
        // The central spinner shows only while a trailer is awaited and none is usable yet.
        binding.pbLoadingCentral.visibility = if (awaitingTrailer && !isAvailable) View.VISIBLE else View.GONE
    }

    fun loadRatings() {
        // With no IMDb id, no ratings lookup is started.
        val currentImdbId = imdbId ?: return
        e0_2.w(u0_2.d(D()), null, null, SearchUpdateLambda(currentImdbId, this, null, 4), 3)
    }

    fun flushPendingBackdrop() {
        // The queued runner is cancelled whether or not a load follows, so it cannot fire after
        // this point.
        pendingBackdropLoad?.let { mainHandler.removeCallbacks(it) }
        pendingBackdropLoad = null
        if (!backdropPending || _binding == null) return
        // The flag is cleared before loading, so a pending backdrop is applied at most once. A
        // blank or null URL then does nothing.
        backdropPending = false
        val url = backdropUrl?.takeIf { it.isNotBlank() } ?: return
        com.bumptech.glide.c_2.b(w()).d(this).n(url).b()
            .N(p6.b_2.c(400))
            .J(binding.ivBackdrop)
    }
    
    companion object {
        /**
         * For example, 135 gives "2H 15M", 45 gives "45M" and 0 gives "0M".
         */
        fun formatMinutes(min: Int): String {
            val h = min / 60
            val m = min % 60
            return if (h > 0) "${h}H ${m}M" else "${m}M"
        }

        /**
         * Keys are tried in order, and each value is trimmed first. The first non-blank value is
         * returned already trimmed, and null is returned when every key is missing or blank.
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
