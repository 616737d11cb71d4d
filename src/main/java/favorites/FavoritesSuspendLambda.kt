/*
 * A suspendable two-argument operation whose constructor mode picks one of three untyped
 * computations: filtering favourites by tab, pairing two strings, or deriving a watch status.
 * FavoritesViewModel uses mode 0 inside a flow combine.
 */
package favorites

import com.renvalor.debridxtreamiptv.data.local.entity.FavoriteEntity

import episodes.EpisodeProgress

import seasons.SeasonProgress

import status.WatchStatus

class FavoritesSuspendLambda(private val mode: Int) {

    // Mode 0 filters favorites, mode 1 pairs two strings, any other mode computes a watch status
    @Suppress("UNCHECKED_CAST")
    suspend fun invoke(first: Any?, second: Any?): Any {
        return when (mode) {
            0 -> filterByMode(first as List<FavoriteEntity>, second as FavoritesMode)
            1 -> combine(first as String, second as String)
            else -> progressStatus(first as List<EpisodeProgress>, second as List<SeasonProgress>)
        }
    }

    private fun filterByMode(
        allFavs: List<FavoriteEntity>,
        mode: FavoritesMode
    ): List<FavoriteEntity> {
        return when (mode) {
            FavoritesMode.ALL -> allFavs
            // Types are compared as exact strings, so an unmatched type is left out.
            FavoritesMode.LIVE -> allFavs.filter { it.type == "live" }
            FavoritesMode.VOD -> allFavs.filter { it.type == "vod" }
            FavoritesMode.SERIES -> allFavs.filter { it.type == "series" }
        }
    }

    private fun combine(first: String, second: String): Pair<String, String> {
        return Pair(first, second)
    }

    private fun progressStatus(
        progress: List<EpisodeProgress>,
        seasonProgress: List<SeasonProgress>
    ): WatchStatus {
        val watched = seasonProgress.sumOf { it.watchedEpisodes }
        val total = progress.sumOf { it.progress }
        return when {
            // No watched episodes gives UNWATCHED, even when the total is zero.
            watched == 0 -> WatchStatus.UNWATCHED
            // For example, watched 5 of 5 gives WATCHED and 3 of 5 gives IN_PROGRESS, while a zero
            // total with some watched also falls to IN_PROGRESS.
            watched >= total && total > 0 -> WatchStatus.WATCHED
            else -> WatchStatus.IN_PROGRESS
        }
    }
}
