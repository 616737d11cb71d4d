package app.home

import android.content.Context
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.room.util.performSuspending
import app.db.iptv.CachedEntityQuery
import app.db.iptv.SeriesQueries
import app.db.iptv.StreamSearchQuery
import app.data.query.EpisodeDao
import app.settings2.AddonRepository
import app.settings2.CredentialsPrefs
import app.settings2.HomePreferences
import app.tmdb.TMDBClient
import com.renvalor.debridxtreamiptv.data.local.entity.CategoryEntity
import com.renvalor.debridxtreamiptv.data.local.entity.SeriesEntity
import com.renvalor.debridxtreamiptv.data.local.entity.VodEntity
import com.renvalor.debridxtreamiptv.data.model.ContentType
import com.renvalor.debridxtreamiptv.data.model.FeaturedItem
import com.renvalor.debridxtreamiptv.data.model.HeroContent
import com.renvalor.debridxtreamiptv.data.model.SourceType
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import prefs.LocalCache
import repository.XtreamRepository

/**
 * The TV and phone home screens' state: the local watch history (Continue Watching, recent live
 * channels) and, once the catalogue is stored, the top-10 movie and series rows, the hero and the
 * VOD and series categories, all read from the database. A finished sync reloads it.
 */
class HomeViewModel(
    val repository: XtreamRepository,
    val tmdbClient: TMDBClient,
    val addonRepository: AddonRepository,
    val homePreferences: HomePreferences,
    val credentials: CredentialsPrefs,
    val historyStore: LocalCache,
    val seriesQueries: SeriesQueries,
    val episodeDao: EpisodeDao,
    val context: Context,
) : ViewModel() {

    val mutableUiState = MutableStateFlow(
        HomeUiState(true, null, false, emptyList(), emptyList(), emptyList(), emptyList(), null, emptyList())
    )
    val uiState: StateFlow<HomeUiState> = mutableUiState.asStateFlow()

    /** The container extension of each top-10 movie, by stream id (for its stream URL). */
    @Volatile
    var movieExtensions: Map<String, String?> = emptyMap()

    /** The running history reload, cancelled when a newer one replaces it. */
    var localHistoryJob: Job? = null

    init {
        refresh()
        viewModelScope.launch {
            // Every finished sync (initial or background) brings its catalogue to the rows.
            repository.getSyncCoordinator().syncProgress.collect(SyncStateCollector(this@HomeViewModel, 0))
        }
    }

    fun refresh() {
        viewModelScope.launch { refreshHome() }
    }

    /** Shows the loading state again and reloads everything. */
    fun reload() {
        mutableUiState.update { it.copy(isLoading = true, errorMessage = null) }
        refresh()
    }

    fun onSyncComplete() = refresh()

    /** The Xtream titles of the watch history; the debrid home shows the others. */
    private fun xtreamContinueWatching() = historyStore.getContinueWatching().filter { it.sourceType == SourceType.IPTV }

    /** Reloads only the history rows (after one is removed). */
    fun loadLocalHistory() {
        localHistoryJob = viewModelScope.launch {
            val continueWatching = xtreamContinueWatching()
            val recentLive = historyStore.getRecentLiveChannels()
            mutableUiState.update { it.copy(continueWatching = continueWatching, recentLiveChannels = recentLive) }
        }
    }

    suspend fun refreshHome() {
        val outcome = runCatching {
            val continueWatching = xtreamContinueWatching()
            val recentLive = historyStore.getRecentLiveChannels()
            val snapshot = LocalHistory(continueWatching, recentLive)
            if (!repository.hasCachedContent()) {
                // No catalogue yet: only the history rows, or a message when there is none.
                val hasContent = !(continueWatching.isEmpty() && recentLive.isEmpty())
                HomeUiState(false, if (hasContent) null else "Content is not available yet.", !hasContent,
                    emptyList(), emptyList(), continueWatching, recentLive, null, emptyList())
            } else {
                buildCachedState(snapshot)
            }
        }
        outcome.onSuccess { state -> mutableUiState.update { if (it == state) it else state } }
        val error = outcome.exceptionOrNull() ?: return
        if (error is CancellationException) throw error
        Log.w("HomeViewModel", "Home refresh failed", error)
        // Lists already on screen stay; the message shows only when all four are empty.
        mutableUiState.update { current ->
            val hasContent = !(current.top10Movies.isEmpty() && current.top10Series.isEmpty()
                && current.continueWatching.isEmpty() && current.recentLiveChannels.isEmpty())
            val message = if (hasContent) null else error.message ?: "Home content could not be loaded."
            current.copy(isLoading = false, errorMessage = message, isEmpty = !hasContent)
        }
    }

    /** The stored catalogue's best-rated movies and series (ten each), its categories and the hero. */
    @Suppress("UNCHECKED_CAST")
    internal suspend fun buildCachedState(history: LocalHistory): HomeUiState {
        val database = repository.databaseHolder.database
        // The categories chosen in the settings' home-rows picker narrow the rows (none chosen: all).
        val chosen = mapOf("vod" to "home_movie_categories", "series" to "home_series_categories", "live" to "home_live_categories")
            .mapValues { homePreferences.prefs.getStringSet(it.value, null).orEmpty() }
        fun picked(type: String, categoryId: String?) = chosen.getValue(type).let { it.isEmpty() || categoryId in it }
        val topMovies = (performSuspending(database, true, false, StreamSearchQuery("", 2, null)) as List<VodEntity>)
            .filter { picked("vod", it.categoryId) }
            .sortedByDescending { it.rating5based ?: 0.0 }.take(TOP_COUNT)
        movieExtensions = topMovies.associate { it.streamId to it.containerExtension }
        val movies = topMovies.map { FeaturedItem(it.streamId, ContentType.MOVIE, it.name.orEmpty(), it.streamIcon, it.cover, description = it.plot, rating = it.rating) }
        val series = seriesQueries.searchSeries("", null)
            .filter { picked("series", it.categoryId) }
            .sortedByDescending { it.rating5based ?: 0.0 }.take(TOP_COUNT)
            .map { it.toFeatured() }
        // Live categories join the categories row only when chosen.
        val sections = listOf("vod", "series", "live").flatMap { type ->
            (performSuspending(database, true, false, CachedEntityQuery(type, 0L, 0)) as List<CategoryEntity?>)
                .filterNotNull().filter { picked(type, it.categoryId) && (type != "live" || chosen.getValue(type).isNotEmpty()) }
                .map { CategorySection(it.categoryId, it.categoryName, type) }
        }
        val hasContent = movies.isNotEmpty() || series.isNotEmpty() ||
            history.continueWatching.isNotEmpty() || history.recentLiveChannels.isNotEmpty()
        val hero = (movies + series).firstOrNull()?.let { HeroContent(it) }
        return HomeUiState(false, null, !hasContent, movies, series, history.continueWatching,
            history.recentLiveChannels, hero, sections)
    }

    private fun SeriesEntity.toFeatured() = FeaturedItem(
        seriesId, ContentType.SERIES, name.orEmpty(), cover, backdrop_path.firstOrNull(), description = plot, rating = rating,
    )

    companion object {
        const val TOP_COUNT = 10
    }
}
