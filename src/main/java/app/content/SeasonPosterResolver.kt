/*
 * Fills in missing episode thumbnails from TMDB and wraps two catalog loads in a throttle.
 * fillMissingTitles finds a TMDB show id from the title, fetches that season's details and maps
 * episode numbers to still-image URLs. Each episode whose thumbnail is blank, "null" or "n/a" gets
 * the matching still. The load functions take the throttle before calling catalogRepo and give it
 * back afterwards.
 */
package app.content

import android.util.Log
import app.cache3.EpisodeEntity
import app.player.PlayerViewModel
import app.sources.VodRepository
import app.ui.Throttle
import com.renvalor.debridxtreamiptv.data.debrid.model.TmdbSeasonDetails

suspend fun PlayerViewModel.fillMissingTitles(
    items: List<EpisodeEntity>,
    title: String,
    seasonNumber: Int
): List<EpisodeEntity> {

    val showId = findTmdbShowId(title)
    // When no show matches, the list comes back unchanged and the season is never requested.
    if (showId == null) {
        Log.d("IPTV_TMDB_POSTERS", "NO_TV_MATCH title=$title")
        return items
    }

    val season = tmdbClient.getSeasonDetails(showId, seasonNumber)

    // A failed result gives an empty map, so no thumbnail changes. Episodes lacking a number or
    // still are skipped, and toMap keeps the last entry for a repeated number. Example: a still
    // "/a.jpg" on episode 3 becomes 3 to the w500 URL ending "/a.jpg".
    val stillMap: Map<Int, String> =
        ((season as? ApiResult.Success)?.data as TmdbSeasonDetails?)
            ?.episodes
            ?.mapNotNull { ep ->
                val n = ep.episodeNumber ?: return@mapNotNull null
                val still = ep.stillPath ?: return@mapNotNull null
                n to "https://image.tmdb.org/t/p/w500$still"
            }
            ?.toMap()
            .orEmpty()

    Log.d(
        "IPTV_TMDB_POSTERS",
        "MATCH tvId=$showId stills=${stillMap.size}"
    )

    return items.map { ep ->
        val img = stillMap[ep.episodeNumber]
        val currentThumb = ep.thumbnail?.trim().orEmpty()

        // Blank or placeholder thumbnails are replaced by the TMDB episode still.
        val needsFix =
            currentThumb.isEmpty() ||
                    currentThumb.equals("null", ignoreCase = true) ||
                    currentThumb.equals("n/a", ignoreCase = true)

        // A real thumbnail is kept even when a still exists.
        if (!needsFix || img == null) {
            ep
        } else {
            ep.copy(thumbnail = img)
        }
    }
}
suspend fun VodRepository.loadSeries(throttle: Throttle): ApiResult {
    throttle.acquire()
    try {
        return catalogRepo.loadSeries()
    } finally {
        throttle.release()
    }
}

suspend fun VodRepository.loadCategories(throttle: Throttle): ApiResult {
    throttle.acquire()
    try {
        return catalogRepo.loadCategories()
    } finally {
        throttle.release()
    }
}
