package app.tmdb

import api.TmdbService
import app.mapper.SeriesMapper
import com.renvalor.debridxtreamiptv.data.model.XtreamSeriesDetailResponse
import com.renvalor.debridxtreamiptv.data.debrid.model.TmdbSeasonDetails
import com.renvalor.debridxtreamiptv.data.debrid.model.TmdbTvShowResponse
import java.util.concurrent.CancellationException

/**
 * The TMDB client the graph hands out as `appConfig()`: the Retrofit [service] with the API key.
 * Each call gives a [Result], a failure instead of an exception.
 */
class TMDBClient(val service: TmdbService, val apiKey: () -> String) {

    private suspend fun <T> call(block: suspend TmdbService.(String) -> T): Result<T> = try {
        Result.success(service.block(apiKey()))
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    suspend fun searchTvShow(query: String): Result<TmdbTvShowResponse> = call { searchTvShow(it, query) }

    suspend fun getSeasonDetails(showId: Int, season: Int): Result<TmdbSeasonDetails> =
        call { tvSeason(showId.toString(), season, it) }

    /** Show [showId] with every season's episodes as a series detail (SeriesMapper); null when the show can't be read. */
    suspend fun getSeriesDetails(showId: String): XtreamSeriesDetailResponse? {
        val show = call { tvDetails(showId, it) }.getOrNull() ?: return null
        val seasons = show.seasons.orEmpty().mapNotNull { it.seasonNumber?.takeIf { n -> n > 0 } }
            .mapNotNull { n -> show.id?.let { getSeasonDetails(it, n).getOrNull() } }
        return SeriesMapper.toSeriesDetail(show, seasons)
    }

    /** The w500 poster of show [showId]; null when it has none or the call fails. */
    suspend fun getTvPosterUrl(showId: Int): String? =
        call { tvDetails(showId.toString(), it) }.getOrNull()?.posterPath?.let { "$IMAGE_BASE$it" }

    /** The IMDb id (tt…) of a TMDB movie or show; null when TMDB has none or the call fails. */
    suspend fun imdbId(tmdbId: String, isTv: Boolean): String? {
        val id = if (isTv) call { tvExternalIds(tmdbId, it) }.getOrNull()?.imdbId
        else call { movieDetails(tmdbId, it) }.getOrNull()?.imdbId
        return id?.takeIf { it.startsWith("tt") }
    }

    companion object {
        const val IMAGE_BASE = "https://image.tmdb.org/t/p/w500"
    }
}
