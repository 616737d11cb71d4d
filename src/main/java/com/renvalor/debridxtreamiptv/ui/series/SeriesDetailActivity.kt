/*
 * Shows one series and its episodes. onCreate reads the intent extras, builds the season and
 * episode controller over the layout's views, wires the six buttons and then takes one of two
 * paths. A debrid series shows loading and starts FavoriteToggleLambda kinds 0 and 2, and
 * renderDetails binds what arrives. An Xtream series collects the view model's detailState while
 * started and reads its favourite state from the DAO. seriesTitle, releaseDate and coverUrl start
 * from the extras and are filled in by bindInfo. Watched progress is read again on resume and when
 * the player launcher returns.
 */
package com.renvalor.debridxtreamiptv.ui.series

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.di.ViewModelComponent
import app.series.ArgsBundle
import app.series.DetailController
import app.series.EpisodeItem
import app.series.Error
import app.series.SeriesDetailCollector
import app.series.FavoriteToggleLambda
import app.series.SeriesDebridPlayback
import app.series.SeriesDetailClickListener
import app.series.SeriesTrailer
import app.sources.PlaybackResolver
import app.sources.DebridPlaybackRepository
import app.series.ActivityInjector
import app.sources.UnifiedSourceProvider
import app.tmdb.TMDBClient
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import android.content.Intent
import com.renvalor.debridxtreamiptv.data.model.XtreamSeriesDetailResponse
import app.series.SeriesDetailSuccess
import app.series.SeriesSentinel
import app.series.Views
import app.series2.SeriesEpisodeRepository
import app.player.PlaybackHelper
import app.settings2.CredentialsPrefs
import com.renvalor.debridxtreamiptv.data.model.ContentType
import com.debridxtream.tv.R
import com.renvalor.debridxtreamiptv.data.model.XtreamSeriesDetailInfo
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories
import dagger.hilt.android.internal.managers.ActivityComponentManager
import dagger.hilt.internal.GeneratedComponentManager
import kotlinx.coroutines.launch
import repository.WatchedStateRepository
import repository.XtreamRepository
import seriesui.SeriesDetailViewModel

/**
 * The series detail screen: the series of the SERIES_ID extra (SERIES_NAME, SERIES_COVER,
 * IS_DEBRID and SERIES_RELEASE_DATE too) with its seasons and episodes, the watched progress of
 * each, the resume card, play and favourite buttons. Seasons and episodes are shown by
 * [seriesSeasonUi]; the load state by [SeriesDetailCollector].
 */
class SeriesDetailActivity : AppCompatActivity(), GeneratedComponentManager<Any> {

    @JvmField
    var injected = false
    /**
     * These lateinit fields are set by the listener registered in init, which runs during
     * super.onCreate. Reading one any earlier throws UninitializedPropertyAccessException.
     */
    lateinit var repository: XtreamRepository
    lateinit var credentialsPrefs: CredentialsPrefs
    lateinit var episodeRepository: SeriesEpisodeRepository
    lateinit var watchedStateRepository: WatchedStateRepository
    lateinit var tmdbRemoteDataSource: TMDBClient
    lateinit var debridSources: DebridPlaybackRepository
    lateinit var addonSources: PlaybackResolver
    lateinit var unifiedSources: UnifiedSourceProvider
    /**
     * Lazy, so unifiedSources and addonSources are read on first use, after injection. Building it
     * as an eager field initializer would read them before they are set.
     */
    val seriesDebridPlayback by lazy { SeriesDebridPlayback(this, unifiedSources, addonSources) }
    lateinit var trailerController: SeriesTrailer

    /** Starts the player; the rows' progress is read again when it returns. */
    val launcher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { seriesSeasonUi.refreshWatchedStates() }

    /**
     * Set from IS_DEBRID, with false when the extra is absent. It chooses which data path onCreate
     * takes.
     */
    var isDebrid = false
    val debridMode: Boolean get() = isDebrid
    /**
     * Null when SERIES_ID is missing. Every load below goes through let, so that load is then
     * skipped.
     */
    var seriesId: String? = null
    var seriesTitle: String? = null
    var coverUrl: String? = null
    var releaseDate: String? = null

    /** The views the load-state collector switches. */
    class Binding(val progressBar: ProgressBar, val detailContainer: View)

    /**
     * Assigned in onCreate. showLoading and setLoading throw if they are called before that.
     */
    lateinit var binding: Binding
    lateinit var seriesSeasonUi: DetailController

    /**
     * Built through Hilt's activity factory, which wraps the default factory. Because it is lazy,
     * it is created on first access inside the collecting coroutine, after injection.
     */
    val viewModelLazy: Lazy<SeriesDetailViewModel> = lazy {
        val factory = DefaultViewModelFactories.getActivityFactory(this, defaultViewModelProviderFactory)
        ViewModelProvider(this, factory)[SeriesDetailViewModel::class.java]
    }
    val viewModel: SeriesDetailViewModel get() = viewModelLazy.value

    private val componentManager by lazy { ActivityComponentManager(this) }

    /**
     * Hands out the component held by the lazily created ActivityComponentManager.
     */
    override fun generatedComponent(): Any = componentManager.generatedComponent()

    init {
        // The activity's fields are injected when its context is available (ActivityInjector 0).
        addOnContextAvailableListener(ActivityInjector(this, 0))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_series_detail)
        // The extras are read before ArgsBundle and the listeners are created, so both see the
        // launcher's values from the start.
        seriesId = intent.getStringExtra("SERIES_ID")
        seriesTitle = intent.getStringExtra("SERIES_NAME")
        coverUrl = intent.getStringExtra("SERIES_COVER")
        isDebrid = intent.getBooleanExtra("IS_DEBRID", false)
        releaseDate = intent.getStringExtra("SERIES_RELEASE_DATE")
        binding = Binding(findViewById(R.id.progress_bar), findViewById(R.id.detail_container))
        findViewById<TextView>(R.id.tv_title).text = seriesTitle ?: getString(R.string.series_detail_title_placeholder)

        val views = Views(
            findViewById(R.id.rv_seasons), findViewById(R.id.rv_episodes), findViewById(R.id.tv_empty_episodes),
            findViewById(R.id.btn_watch_now), findViewById(R.id.btn_season_selector), findViewById(R.id.tv_season_progress),
            findViewById(R.id.tv_season_episode_count), findViewById(R.id.layout_resume), findViewById(R.id.tv_resume_label),
            findViewById(R.id.tv_resume_right), findViewById(R.id.v_resume_progress), findViewById(R.id.tv_resume_ep_title),
        )
        views.rvSeasons.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        views.rvEpisodes.layoutManager = LinearLayoutManager(this)
        // ArgsBundle gets lambdas rather than values. A title, date or cover that bindInfo fills
        // in later is therefore seen when the controller next asks for it.
        seriesSeasonUi = DetailController(this, watchedStateRepository, views, ArgsBundle(
            { isDebrid }, { seriesId }, { seriesTitle }, { releaseDate }, { coverUrl },
        ))
        trailerController = SeriesTrailer(this, findViewById(R.id.btn_trailer))
        // The buttons: back, trailer, favourite, refresh, season picker and play (SeriesDetailClickListener 0-5).
        for ((id, action) in listOf(R.id.btn_series_back to 0, R.id.btn_trailer to 1, R.id.btn_favorite to 2,
                R.id.btn_series_refresh to 3, R.id.btn_season_selector to 4, R.id.btn_watch_now to 5)) {
            // One listener class serves every button. The action index chosen above decides what a
            // click does.
            findViewById<View>(id).setOnClickListener(SeriesDetailClickListener(this, action))
        }
        // A debrid series (a TMDB id) reads its seasons and episodes from TMDB, an Xtream one from the server.
        if (isDebrid) {
            showLoading(true)
            // Each load runs in its own coroutine, and neither waits for the other.
            seriesId?.let { id -> lifecycleScope.launch { FavoriteToggleLambda(this@SeriesDetailActivity, id, 0).invoke() } }
            seriesId?.let { id -> lifecycleScope.launch { FavoriteToggleLambda(this@SeriesDetailActivity, id, 2).invoke() } }
            // Returning here skips the Xtream state collection and the favourites lookup below.
            return
        }

        // Runs alongside the detailState collection below, in a separate coroutine.
        lifecycleScope.launch { SeriesDetailCollector.collectState(this@SeriesDetailActivity) }
        lifecycleScope.launch {
            // Collection stops when the activity drops below STARTED and starts again on the next
            // start.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.detailState.collect { state ->
                    when (state) {
                        is SeriesSentinel -> showLoading(true)
                        is SeriesDetailSuccess -> {
                            val detail = state.detail
                            // Loading stays visible until seasons or episodes exist; the info is bound either way.
                            if (!detail.seasons.isNullOrEmpty() || !detail.episodes.isNullOrEmpty()) showLoading(false)
                            bindInfo(detail.info)
                            // Set to null when the detail has no info.
                            trailerController.context = detail.info?.youtube_trailer
                            seriesSeasonUi.bindSeriesDetail(detail)
                        }
                        is Error -> showLoading(false)
                        else -> {}
                    }
                }
            }
        }
        // The favourite state is looked up once here, on the Xtream path only.
        seriesId?.let { id -> lifecycleScope.launch { setFavoriteState(this@SeriesDetailActivity, repository.favoritesDao.findFavorite(id)) } }
    }

    override fun onResume() {
        super.onResume()
        // Progress saved by the player shows when the screen comes back.
        if (::seriesSeasonUi.isInitialized) seriesSeasonUi.refreshWatchedStates()
    }

    /**
     * Delegates to setLoading and changes only the progress bar's visibility.
     */
    fun showLoading(loading: Boolean) = setLoading(loading)

    fun setLoading(loading: Boolean) {
        binding.progressBar.visibility = if (loading) View.VISIBLE else View.GONE
    }

    fun showToast(message: String) = Toast.makeText(this, message, Toast.LENGTH_SHORT).show()

    fun hideSeasonTabs() {
        findViewById<View>(R.id.rv_seasons).visibility = View.GONE
    }

    /** Title, year, genre, rating and plot of the series; the launcher's title wins when given. */
    fun bindInfo(info: XtreamSeriesDetailInfo?) {
        // The season row is made visible before the null check. Even a null info therefore undoes
        // hideSeasonTabs.
        findViewById<View>(R.id.rv_seasons).visibility = View.VISIBLE
        if (info == null) return
        // Only blank fields are filled, so non-blank extras win. For example, a SERIES_NAME of "X"
        // stays "X" whatever info.name says.
        if (seriesTitle.isNullOrBlank()) seriesTitle = info.name
        if (releaseDate.isNullOrBlank()) releaseDate = info.releaseDate
        if (coverUrl.isNullOrBlank()) coverUrl = info.cover
        findViewById<TextView>(R.id.tv_title).text = seriesTitle ?: getString(R.string.series_detail_title_placeholder)
        // With releaseDate "2019-05-01", genre "Drama" and rating "7.5" this gives "2019 · Drama ·
        // ★ 7.5". Null parts are dropped and blank ones filtered out.
        findViewById<TextView>(R.id.tv_meta).text = listOfNotNull(info.releaseDate?.take(4), info.genre, info.rating?.let { "★ $it" })
            .filter { it.isNotBlank() }.joinToString(" · ")
        // A null plot clears any previous text.
        findViewById<TextView>(R.id.tv_plot).text = info.plot ?: ""
    }

    /** Adds the series to the favourites, or removes it when it is one (FavoriteToggleLambda 1). */
    suspend fun toggleFavorite(id: String) = FavoriteToggleLambda(this, id, 1).invoke()

    /** A debrid series' seasons and episodes, read from TMDB (FavoriteToggleLambda 0). */
    fun renderDetails(id: String, details: XtreamSeriesDetailResponse?) {
        // Loading is hidden first, so it also goes away on failure.
        showLoading(false)
        // showToast returns Unit, so this line both shows the error and ends the method.
        if (details == null) return showToast(getString(R.string.series_detail_error_loading))
        // Only this path shows the container directly.
        findViewById<View>(R.id.detail_container).visibility = View.VISIBLE
        bindInfo(details.info)
        trailerController.context = details.info?.youtube_trailer
        seriesSeasonUi.bindSeriesDetail(details)
    }

    /** Hands the episode to the player: its Xtream stream URL, watched-state key and resume position. */
    fun playEpisode(episode: EpisodeItem) {
        // Launched with startActivity rather than launcher, so the launcher callback does not run.
        // The onResume refresh covers the return instead. The season number comes from
        // selectedSeason cast to String; a non-numeric value gives null.
        startActivity(PlaybackHelper.buildPlayerIntent(
            context = this,
            streamUrl = episodeRepository.getStreamUrl(episode.id, episode.containerExt),
            streamTitle = episode.title,
            startPosition = seriesSeasonUi.resumePositionFor(episode.id),
            contentId = seriesSeasonUi.watchKeyFor(episode),
            contentType = ContentType.EPISODE,
            posterUrl = coverUrl,
            seriesTitle = seriesTitle,
            episodeTitle = episode.title,
            seasonNum = (seriesSeasonUi.selectedSeason as String?)?.toIntOrNull(),
            episodeNum = episode.episodeNum,
            seriesId = seriesId,
        ))
    }

    companion object {
        @JvmStatic
        fun setFavoriteState(activity: SeriesDetailActivity, isFavorite: Boolean) {
            val button = activity.findViewById<AppCompatButton>(R.id.btn_favorite)
            // isSelected and the label both follow isFavorite, so a selected-state background and
            // the text change together.
            button.isSelected = isFavorite
            button.text = activity.getString(if (isFavorite) R.string.detail_favorite_on else R.string.detail_favorite)
        }
    }
}
