/*
 * Fills the movie screen in three passes that all end in bind(): the launch extras first, then
 * each MovieDetailViewModel state through render(), and for debrid titles the TMDB details through
 * loadTmdbDetails(). The movie fields are the state these passes share, so a later pass sees what
 * an earlier one set. play() reads containerExtension, which only render() sets, so a stream built
 * before the first loaded state gets a null extension. The favourite lookup and the TMDB load each
 * start once from onCreate.
 */
package com.renvalor.debridxtreamiptv.ui.vod

import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.db.iptv.FavoriteDao
import app.di.ViewModelComponent
import app.addons.MediaDetailsLoader
import app.movie.detail.CastListAdapter
import app.movie.detail.DetailViews
import app.movie.detail.SourceSet
import app.movie.detail.VodPlaybackContext
import app.movie.detail.SimilarAdapter
import app.movie.detail.SimilarMoviesLoader
import app.movie.detail.MovieDetailClickListener
import app.movie.detail.MovieDetailSetter
import app.movie.detail.MoviePlaybackFlags
import app.movie.detail.PlayVodAction
import app.movie.detail.TrailerController
import app.player.PlaybackSource
import app.sources.PlaybackResolver
import app.sources.UnifiedSourceProvider
import app.stream.MovieDetailState
import app.tmdb.TMDBClient
import com.debridxtream.tv.R
import com.renvalor.debridxtreamiptv.data.debrid.model.TmdbImageUrl
import com.renvalor.debridxtreamiptv.data.debrid.model.TmdbMovieDetails
import com.renvalor.debridxtreamiptv.data.model.ContentType
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories
import dagger.hilt.android.internal.managers.ActivityComponentManager
import dagger.hilt.internal.GeneratedComponentManager
import kotlinx.coroutines.launch
import moviedetail.MovieDetailViewModel
import repository.XtreamRepository

/**
 * The movie detail screen: the movie of the MOVIE_ID extra (MOVIE_NAME, MOVIE_ICON,
 * MOVIE_BACKDROP, MOVIE_YEAR, MOVIE_RATING, MOVIE_CATEGORY_ID too; "debrid" as category marks a
 * debrid title) with its plot, year, duration, rating, genre, director and cast from
 * get_vod_info, a play button handing the Xtream stream to the player, a trailer button, a favourite
 * toggle and a back button (MovieDetailClickListener kinds 0-3).
 */
class MovieDetailActivity : AppCompatActivity(), GeneratedComponentManager<Any> {

    @JvmField
    var injected = false
    lateinit var repository: XtreamRepository
    lateinit var favoriteDao: FavoriteDao
    lateinit var tmdbClient: TMDBClient
    lateinit var credentialsPrefs: app.settings2.CredentialsPrefs
    lateinit var debridSources: app.sources.DebridPlaybackRepository
    lateinit var addonSources: PlaybackResolver
    lateinit var unifiedSources: UnifiedSourceProvider
    lateinit var movieTrailerController: TrailerController
    lateinit var movieDebridSources: SourceSet
    internal lateinit var detailViews: DetailViews
    /** Playing the movie's sources. */
    val moviePlayback get() = VodPlaybackContext(this, movieDebridSources)
    /**
     * Registered while the activity is being constructed, as AndroidX requires before it is
     * started; the empty callback ignores any result.
     */
    val activityLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {}

    var movieId: String? = null
    var movieName: String? = null
    var movieIcon: String? = null
    var moviePlot: String? = null
    var movieBackdrop: String? = null
    var movieYear: String? = null
    var movieDuration: String? = null
    var movieRating: String? = null
    var movieGenre: String? = null
    var movieDirector: String? = null
    var movieCast: String? = null
    var categoryId: String? = null
    var currentImdbId: String? = null
    var isDebrid = false
    var isFavorite = false
    private var containerExtension: String? = null

    /**
     * Built on first use through Hilt's activity factory; TrailerController in onCreate reads it
     * at the latest.
     */
    val viewModel: MovieDetailViewModel by lazy {
        ViewModelProvider(this, DefaultViewModelFactories.getActivityFactory(this, defaultViewModelProviderFactory))[MovieDetailViewModel::class.java]
    }

    private val componentManager by lazy { ActivityComponentManager(this) }

    override fun generatedComponent(): Any = componentManager.generatedComponent()

    init {
        // The activity's fields are injected when its context is available (app.series.ActivityInjector 3).
        addOnContextAvailableListener(app.series.ActivityInjector(this, 3))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_movie_detail)
        movieId = intent.getStringExtra("MOVIE_ID")
        movieName = intent.getStringExtra("MOVIE_NAME")
        movieIcon = intent.getStringExtra("MOVIE_ICON")
        movieBackdrop = intent.getStringExtra("MOVIE_BACKDROP")
        movieYear = intent.getStringExtra("MOVIE_YEAR")
        movieRating = intent.getStringExtra("MOVIE_RATING")
        categoryId = intent.getStringExtra("MOVIE_CATEGORY_ID")
        // Only the exact category "debrid" counts; such a movie's id is later parsed as a TMDB id.
        isDebrid = categoryId == "debrid"
        // Uses injected fields, which the context-available listener has filled during
        // super.onCreate above.
        movieDebridSources = SourceSet(this, unifiedSources, addonSources)
        detailViews = DetailViews(
            CastListAdapter(), findViewById(R.id.tv_cast_title), findViewById(R.id.rv_cast), findViewById(R.id.tv_imdb_rating),
            findViewById(R.id.badge_imdb), findViewById(R.id.tv_rt_rating), findViewById(R.id.badge_rt), findViewById(R.id.tv_age_rating),
            findViewById(R.id.layout_metadata_row), SimilarAdapter(MovieDetailSetter(this, 6)), findViewById(R.id.layout_similar_row),
        )
        detailViews.rvCast.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        detailViews.rvCast.adapter = detailViews.castAdapter
        findViewById<RecyclerView>(R.id.rv_similar).apply {
            layoutManager = LinearLayoutManager(this@MovieDetailActivity, LinearLayoutManager.HORIZONTAL, false)
            adapter = detailViews.similarAdapter
        }
        // Shows the launch extras at once, before the server state or TMDB details arrive.
        bind()

        movieTrailerController = TrailerController(this, findViewById(R.id.btn_trailer), tmdbClient, viewModel)
        findViewById<AppCompatButton>(R.id.btn_play_movie).setOnClickListener(MovieDetailClickListener(this, 0))
        findViewById<AppCompatButton>(R.id.btn_trailer).setOnClickListener(MovieDetailClickListener(this, 1))
        findViewById<AppCompatButton>(R.id.btn_movie_favorite).setOnClickListener(MovieDetailClickListener(this, 2))
        findViewById<View>(R.id.btn_back).setOnClickListener(MovieDetailClickListener(this, 3))
        lifecycleScope.launch {
            // Collects only while the screen is started and starts collecting again each time it
            // returns, so every emitted state is rendered while visible.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.state.collect { render(it) }
            }
        }
        // Without a movie id there is no lookup and the button keeps its layout state.
        movieId?.let { id -> lifecycleScope.launch { updateFavoriteButton(this@MovieDetailActivity, favoriteDao.findFavorite(id)) } }
        // A non-numeric id skips the TMDB load, as does any non-debrid title.
        if (isDebrid) movieId?.toIntOrNull()?.let { loadTmdbDetails(it) }
    }

    /**
     * A debrid title's fields from TMDB (details with videos, credits and release dates), each through
     * [MovieDetailSetter], its cast row, and the similar movies ([SimilarMoviesLoader]).
     */
    private fun loadTmdbDetails(tmdbId: Int) = lifecycleScope.launch {
        // Runs as a child of this coroutine, so the similar movies still load when the details
        // fail below.
        launch { SimilarMoviesLoader(this@MovieDetailActivity, tmdbId).load() }
        val details = try {
            MediaDetailsLoader(tmdbId, 0, tmdbClient).load() as TmdbMovieDetails
        } catch (e: Exception) {
            // Any failure, including a result that is not TmdbMovieDetails, leaves the screen as
            // the other passes filled it.
            return@launch
        }
        currentImdbId = details.imdbId
        val cast = details.credits?.cast.orEmpty()
        detailViews.castAdapter.submitList(cast)
        detailViews.tvCastTitle.visibility = if (cast.isEmpty()) View.GONE else View.VISIBLE
        // The cast list follows its title, so both hide together on an empty cast.
        detailViews.rvCast.visibility = detailViews.tvCastTitle.visibility
        // Blank or null values are skipped, leaving what earlier passes showed; for example a
        // releaseDate of "2019-05-24" gives "2019", and a runtime of 0 is skipped.
        fun set(kind: Int, value: String?) { if (!value.isNullOrBlank()) MovieDetailSetter(this@MovieDetailActivity, kind)(value) }
        set(0, details.overview)
        set(1, TmdbImageUrl.getBackdropUrl(details.backdropPath))
        set(2, details.releaseDate?.take(4))
        set(3, details.runtime?.takeIf { it > 0 }?.let { getString(R.string.f_movie_minutes, it) })
        set(4, details.voteAverage?.toString())
        set(8, details.genres?.mapNotNull { it.name }?.joinToString(", "))
        set(10, details.credits?.crew?.filter { it.job == "Director" }?.mapNotNull { it.name }?.joinToString(", "))
        set(11, details.credits?.cast?.take(5)?.mapNotNull { it.name }?.joinToString(", "))
        // The TMDB poster is used only when no icon came before.
        movieIcon = movieIcon ?: TmdbImageUrl.getPosterUrl(details.posterPath)
        bind()
    }

    /** The server's fields fill what the launcher did not give. */
    private fun render(state: MovieDetailState) {
        findViewById<View>(R.id.pb_movie_loading).visibility = if (state.loading) View.VISIBLE else View.GONE
        if (state.error != null) Toast.makeText(this, R.string.movie_detail_unknown_movie, Toast.LENGTH_SHORT).show()
        // While loading nothing is merged, so fields keep their earlier values.
        if (state.loading) return
        // Name, year, rating, icon and backdrop keep an earlier value; plot, duration, genre,
        // director and cast take the server's value whenever it is non-null.
        movieName = movieName ?: state.title
        moviePlot = state.overview ?: moviePlot
        movieYear = movieYear ?: state.year
        movieDuration = state.runtimeMin?.let { getString(R.string.f_movie_minutes, it) } ?: movieDuration
        movieRating = movieRating ?: state.rating?.toString()
        movieGenre = state.genres ?: movieGenre
        movieDirector = state.director ?: movieDirector
        movieCast = state.cast ?: movieCast
        movieIcon = movieIcon ?: state.posterUrl
        movieBackdrop = movieBackdrop ?: state.backdropUrl
        // Overwritten on every loaded state, even with null.
        containerExtension = state.containerExtension
        bind()
    }

    private fun bind() {
        findViewById<TextView>(R.id.tv_movie_title).text = movieName ?: ""
        // Nulls and blank parts are dropped; year "2020", no duration, rating "7.5" and genre
        // "Drama" give "2020 · ★ 7.5 · Drama".
        findViewById<TextView>(R.id.tv_movie_meta).text = listOfNotNull(movieYear, movieDuration, movieRating?.let { "★ $it" }, movieGenre)
            .filter { it.isNotBlank() }.joinToString(" · ")
        findViewById<TextView>(R.id.tv_movie_plot).text = moviePlot ?: ""
        findViewById<TextView>(R.id.tv_movie_director).text = movieDirector?.let { getString(R.string.f_movie_director, it) } ?: ""
        findViewById<TextView>(R.id.tv_movie_cast).text = movieCast?.let { getString(R.string.f_movie_cast, it) } ?: ""
    }

    /** Hands the movie's Xtream stream to the player. */
    fun play() {
        val id = movieId ?: return
        // Without an id or a stream URL from the repository nothing happens.
        val url = repository.buildStreamUrl(ContentType.MOVIE, id, containerExtension) ?: return
        // Played as an IPTV source; the two null arguments and the false flags are passed as they
        // stand.
        PlayVodAction(moviePlayback, null, null, url, id, MoviePlaybackFlags(PlaybackSource.IPTV, false, false)).invoke()
    }

    companion object {
        @JvmStatic
        fun updateFavoriteButton(activity: MovieDetailActivity, isFavorite: Boolean) {
            activity.isFavorite = isFavorite
            val button = activity.findViewById<AppCompatButton>(R.id.btn_movie_favorite)
            button.isSelected = isFavorite
            button.text = activity.getString(if (isFavorite) R.string.detail_favorite_on else R.string.detail_favorite)
        }
    }
}
