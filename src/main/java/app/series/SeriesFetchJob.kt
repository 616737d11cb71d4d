package app.series

import android.util.Log
import app.addons.AddonSearcher
import app.addons.DynamicAddonFetcher
import app.addons.MediaDetailsLoader
import app.addons.SourceLink
import app.core.ComponentContainer
import app.data.ApiResult
import app.mapper.SeriesMapper
import app.tasks.FlowCollectorAdapter
import app.utils.AppHelpers
import app.utils.UrlLogFormatter
import com.renvalor.debridxtreamiptv.data.debrid.model.AddonDefinition
import com.renvalor.debridxtreamiptv.data.debrid.model.TmdbSeasonDetails
import com.renvalor.debridxtreamiptv.data.debrid.model.TmdbTvShowDetails
import com.renvalor.debridxtreamiptv.data.model.XtreamSeriesDetailResponse
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow

/**
 * SeriesFetchJob — standalone helper functions for series data loading.
 */
object SeriesFetchJob {

    /**
     * Load the details of every season with a positive number, concurrently with [async].
     * Failed seasons are left out.
     */
    suspend fun CoroutineScope.loadSeasons(
        showDetails: TmdbTvShowDetails,
        app: ComponentContainer,
        showId: Int
    ): List<TmdbSeasonDetails> {
        val seasons = (showDetails.seasons ?: emptyList())
            .mapNotNull { it.seasonNumber }
            .filter { it > 0 }

        return seasons.map { s ->
            async { loadSeasonDetails(app, showId, s) }
        }.awaitAll().mapNotNull { (it as? ApiResult.ResultSuccess<TmdbSeasonDetails>)?.data }
    }

    /**
     * Load a TMDB show and all its seasons and map them to an Xtream series detail.
     */
    suspend fun fetchSeries(
        seriesId: String,
        app: ComponentContainer
    ): ApiResult<XtreamSeriesDetailResponse> {
        return try {
            // A non-numeric id returns an error result without making any request.
            val id = seriesId.toIntOrNull() ?: return ApiResult.Error(Exception("Invalid TMDB ID"))

            // Load show details via MediaDetailsLoader
            val showResult = AppHelpers.runCatchingSuspend {
                MediaDetailsLoader(tmdbId = id, serviceLocator = app)
            }
            if (showResult is ApiResult.Error) return ApiResult.Error(showResult.exception)
            val show = (showResult as ApiResult.ResultSuccess<TmdbTvShowDetails>).data

            // Load all seasons concurrently
            val seasons = coroutineScope {
                loadSeasons(show, app, id)
            }

            // Map to unified models
            val detail = SeriesMapper.toSeriesDetail(show, seasons)
            ApiResult.ResultSuccess(detail)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            ApiResult.Error(e)
        }
    }

    /**
     * Collect the flow at [index] into [channel]; the last collector to finish closes the channel.
     */
    suspend inline fun collectIndexed(
        sources: Array<out Flow<*>>,
        index: Int,
        remaining: AtomicInteger,
        channel: SendChannel<*>
    ) {
        try {
            sources[index].collect(FlowCollectorAdapter(channel, index))
        } finally {
            // The count is decremented in finally, so a source that fails or is cancelled still
            // counts as finished. The channel is closed exactly once, by whichever collector
            // finishes last. remaining must start at sources.size.
            if (remaining.decrementAndGet() == 0) {
                channel.close()
            }
        }
    }

    /**
     * Fetch stream sources for a specific episode, using the addon's own tv searchPattern
     * if available, otherwise the default "series/imdbId:season:episode" path.
     */
    suspend fun DynamicAddonFetcher.fetchEpisode(
        imdbId: String?,
        addon: AddonDefinition,
        season: Int,
        episode: Int
    ): List<SourceLink> {
        // With no IMDb id, this addon returns nothing and no request is made.
        if (imdbId.isNullOrBlank()) {
            Log.w("DynamicAddonFetcher", "\u26a0\ufe0f [${addon.name}] Skipped \u2014 no IMDb ID")
            return emptyList()
        }
        // Fill the pattern's placeholders with the episode's values
        val tvPattern = addon.searchPattern?.tv
        // With the pattern "x/%imdbId/%season/%episode" and values ("tt1", 2, 5), the path is
        // "x/tt1/2/5". Without a pattern, the path is "series/tt1:2:5".
        val path = if (tvPattern != null) {
            tvPattern
                .replace("%imdbId", imdbId)
                .replace("%season", season.toString())
                .replace("%episode", episode.toString())
        } else {
            "series/$imdbId:$season:$episode"
        }
        val url = buildAddonUrl(addon, path)
        Log.d("DynamicAddonFetcher", "Episode fetch [${addon.name}]: ${UrlLogFormatter.format(url)}")
        return fetchStreams(addon, url)
    }

    /**
     * Fetch search results for a series episode.
     * Simple pass-through that builds the search query string.
     */
    suspend fun AddonSearcher.searchSeries(
        imdbId: String?,
        tmdbId: String,
        season: Int,
        episode: Int
    ): List<SourceLink> {
        // A missing IMDb id gives an empty list and no search.
        if (imdbId.isNullOrBlank()) return emptyList()
        return search(tmdbId, "series", "$imdbId:$season:$episode")
    }
}
