/*
 * Fetches streams for one episode from a source picked by name, and builds episode lists for a
 * series from season details or from a repository. The constructor's id, season and episode feed
 * fetchStreams and buildSeriesGroups. loadSeriesPlaylist takes its own id, season and episode,
 * which hide those fields. It writes its result into the coordinator's episodeState rather than
 * returning it.
 */
package app.player

import android.util.Log
import api.SafeApiCall
import com.renvalor.debridxtreamiptv.data.debrid.model.TmdbSeasonDetails
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import mediafusion.MediaFusionStreamsCall
import app.cache3.EpisodeEntity2
import remote.SeasonDetailsCall
import result.Success
import app.series2.SeriesRepository
import streams.AddonStreamsCall
import streams.StreamRepository
import java.util.Locale

class StreamFetchJob(
    private val id: String,
    private val season: Int,
    private val episode: Int
) {
    suspend fun fetchStreams(fetcher: StreamRepository, s: String): List<*> {
        // The source name is upper-cased with Locale.ROOT, so "stremio" still matches "STREMIO"
        // whatever the device language is. DYNAMIC and STREMIO build the same call and differ only
        // in the last argument, 0 or 1.
        return when (id.uppercase(Locale.ROOT)) {
            "DYNAMIC" -> tl.e0_2.j(AddonStreamsCall(s, fetcher.addonClient, season, episode, null, 0)) as List<*>
            "STREMIO" -> tl.e0_2.j(AddonStreamsCall(s, fetcher.addonClient, season, episode, null, 1)) as List<*>
            "MEDIA_FUSION" -> withContext(
                Dispatchers.IO,
                MediaFusionStreamsCall(s, fetcher.mediaFusionApi, season, episode, null)
            ) as List<*>
            // Torrentio and unknown sources yield no streams here.
            "TORRENTIO" -> emptyList<Any?>()
            else -> emptyList<Any?>()
        }
    }

    /**
     * Every failure is only logged, and episodeState is left as it was. This covers an id that
     * isn't a number, a result that isn't a Success, an empty season and a thrown exception.
     */
    suspend fun loadSeriesPlaylist(playback: PlaybackCoordinator, id: String, season: Int, episode: Int) {
        try {
            // "tmdb:123" becomes "123" and then 123. An id that is still not a plain integer after
            // the prefixes are stripped makes toIntOrNull return null, so the function logs and
            // stops.
            val seriesId = id.replace("tmdb:", "").replace("imdb:", "")
            val tmdbId = seriesId.toIntOrNull()
            if (tmdbId == null) {
                Log.e("PlayerViewModel", "Invalid TMDB ID: $seriesId")
                return
            }
            val result = SafeApiCall.execute(SeasonDetailsCall(tmdbId, season, null, playback.tmdbClient))
            if (result is Success) {
                val episodes = (result.data as TmdbSeasonDetails).episodes.orEmpty()
                // An episode without a number gets 0, so its episodeId ends in ":0". The episodeId
                // keeps the id's original prefix. A runtime of 45 minutes is stored as "2700".
                val mapped = episodes.map { episode ->
                    val episodeNumber = episode.episodeNumber ?: 0
                    EpisodeEntity2(
                        episodeId = "$id:$season:$episodeNumber",
                        seriesId = id,
                        seasonNumber = season,
                        episodeNumber = episodeNumber,
                        title = episode.name,
                        containerExtension = "mp4",
                        streamType = null,
                        durationSecs = episode.runtime?.times(60)?.toString(),
                        added = null,
                        customSid = null,
                        directSource = null,
                        thumbnail = episode.stillPath?.let { "https://image.tmdb.org/t/p/w500" + it },
                        plot = episode.overview,
                        cast = null,
                        genre = null,
                        director = null,
                        releaseDate = episode.airDate,
                        rating = episode.voteAverage?.toString(),
                        resumePosition = 0L
                    )
                }
                if (mapped.isNotEmpty()) {
                    // If the requested episode isn't in the list, the index is -1. Then
                    // currentEpisode is null and both hasNext and hasPrev are false. With 10
                    // episodes and episode 10 at index 9, hasNext is false (9 < 9 fails) and
                    // hasPrev is true.
                    val currentIndex = mapped.indexOfFirst { it.episodeNumber == episode }
                    val currentEpisode = mapped.getOrNull(currentIndex)
                    val state = SeriesPlaylistState(
                        originalList = mapped,
                        currentIndex = currentIndex,
                        currentEpisode = currentEpisode,
                        hasNext = currentIndex >= 0 && currentIndex < mapped.size - 1,
                        hasPrev = currentIndex > 0,
                        isLoading = false,
                        error = null
                    )
                    // Assigning value publishes the playlist to whatever observes episodeState.
                    // This happens only when the season had episodes.
                    playback.episodeState.value = state
                }
            }
        } catch (e: Exception) {
            Log.e("PlayerViewModel", "Series playlist load failed", e)
        }
    }

    suspend fun buildSeriesGroups(repo: SeriesRepository, s: String): Any? {
        val episodes = repo.apiClient.getSeriesEpisodes(id, s)
        return repo.buildGroups(episodes, season, episode, oi.x_2.a)
    }
}
