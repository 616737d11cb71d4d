package app.sources

import app.addons.NamedRemoteCall
import app.addons.RemoteCallLambda
import app.api.ApiCalls
import app.db.iptv.FavoriteDao
import app.result.Error
import app.result.Result
import app.result.ResultSuccess
import app.settings2.AddonRepository
import app.tmdb.TMDBClient
import com.renvalor.debridxtreamiptv.data.debrid.model.TmdbMovieResponse
import com.renvalor.debridxtreamiptv.data.debrid.model.TmdbTvShowResponse
import com.renvalor.debridxtreamiptv.data.model.ContentType
import com.renvalor.debridxtreamiptv.data.model.SourceType
import prefs.LocalCache
import java.util.concurrent.CancellationException

/**
 * The debrid catalog: TMDB discover pages as [VodItem]s (favourites marked) and the debrid part of the
 * watch history.
 */
class VodRepository(
    val apiCalls: ApiCalls,
    val tmdbClient: TMDBClient,
    val addonRepository: AddonRepository,
    val localCache: LocalCache,
    val favoriteDao: FavoriteDao,
) {
    /**
     * One discover page of movies ([type] "movie") or shows (any other type); a failed call gives
     * [Error].
     */
    suspend fun discover(
        type: String,
        page: Int,
        sortBy: String = "popularity.desc",
        originalLanguage: String? = null,
        watchProviders: String? = null,
        watchRegion: String? = null,
        releaseDateGte: String? = null,
    ): Result<List<VodItem>> = try {
        val service = tmdbClient.service
        val key = tmdbClient.apiKey()
        val items = if (type == "movie") {
            movieItems(service.discoverMovies(key, sortBy, page, originalLanguage, watchProviders, watchRegion, releaseDateGte))
        } else {
            showItems(service.discoverShows(key, sortBy, page, originalLanguage, watchProviders, watchRegion, releaseDateGte))
        }
        ResultSuccess(items)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Error(e)
    }

    /** The week's trending movies ([type] "movie") or shows through [RemoteCallLambda]; a failed call gives [Error]. */
    suspend fun trending(type: String): Result<List<VodItem>> = try {
        val response = RemoteCallLambda(tmdbClient, if (type == "movie") 1 else 2).invoke()
        ResultSuccess(if (response is TmdbMovieResponse) movieItems(response) else showItems(response as TmdbTvShowResponse))
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Error(e)
    }

    /** The search screen's titles before a query: the trending movies, then ([loadSecondaryItems]) shows. */
    suspend fun loadPrimaryItems() = trending("movie")

    suspend fun loadSecondaryItems() = trending("series")

    /** Movies and shows whose title matches [query] (TMDB search through [NamedRemoteCall]), movies first. */
    suspend fun search(query: String): List<VodItem> =
        movieItems(NamedRemoteCall(tmdbClient, query, 0).invoke() as TmdbMovieResponse) +
            showItems(NamedRemoteCall(tmdbClient, query, 1).invoke() as TmdbTvShowResponse)

    /** The debrid titles saved as favourites (the library's Saved tab), newest first. */
    suspend fun getLibrary(): List<VodItem> =
        favoriteDao.getAll().filter { it.source == "debrid" }.sortedByDescending { it.addedAt }
            .map { VodItem(it.streamId, it.name, if (it.type == "series") "series" else "movie", it.iconUrl, favorite = true) }

    private suspend fun movieItems(response: TmdbMovieResponse): List<VodItem> {
        val favorites = favoriteDao.getAll().filter { it.source == "debrid" }.map { it.streamId }.toSet()
        return response.results.orEmpty().mapNotNull { m ->
            val id = m.id?.toString() ?: return@mapNotNull null
            VodItem(id, m.title ?: m.originalTitle ?: "", "movie", image(m.posterPath), image(m.backdropPath),
                m.releaseDate?.take(4), m.voteAverage, m.overview, id in favorites)
        }
    }

    private suspend fun showItems(response: TmdbTvShowResponse): List<VodItem> {
        val favorites = favoriteDao.getAll().filter { it.source == "debrid" }.map { it.streamId }.toSet()
        return response.results.orEmpty().mapNotNull { s ->
            val id = s.id?.toString() ?: return@mapNotNull null
            VodItem(id, s.name ?: s.originalName ?: "", "series", image(s.posterPath), image(s.backdropPath),
                s.firstAirDate?.take(4), s.voteAverage, s.overview, id in favorites)
        }
    }

    /** The debrid titles of the watch history, newest first. */
    fun getContinueWatching(): List<VodItem> =
        localCache.getContinueWatching().filter { it.sourceType != SourceType.IPTV }.map { item ->
            val series = item.contentType == ContentType.SERIES || item.contentType == ContentType.EPISODE
            VodItem(item.seriesId ?: item.tmdbId ?: item.contentId, item.seriesTitle ?: item.title, if (series) "series" else "movie",
                item.posterUrl, item.backdropUrl)
        }

    private fun image(path: String?): String? = path?.let { TMDBClient.IMAGE_BASE + it }
}
