/*
 * Fills in episode posters for a season through the view model, waiting at most seven seconds and
 * keeping the original list on timeout or error. Also fetches each profile's languages from the
 * cloud source and applies each one on the IO dispatcher, returning what it fetched.
 */
package app.player

import android.util.Log
import app.cache3.EpisodeEntity2
import app.languages.LanguageSyncRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Season poster lookup via TMDB with a timeout, and per-language sync of the
 * languages fetched from the repository's cloud source.
 */
class PlayerPosterLoader {

    suspend fun loadPosters(
        season: Int,
        playerViewModel: PlayerViewModel,
        playlistTitle: String,
        episodes: List<EpisodeEntity2>
    ): List<EpisodeEntity2> {
        return runCatching {
            // A timeout returns null, which falls back to the unchanged episodes; an exception is
            // logged by class name and returns them too.
            withTimeoutOrNull(7000L) { playerViewModel.resolveSeasonPosters(season, playlistTitle, episodes) } ?: episodes
        }.getOrElse { e ->
            Log.d("IPTV_TMDB_POSTERS", "ERROR ${e::class.java.simpleName}")
            episodes
        }
    }

    suspend fun syncLanguages(
        languageRepo: LanguageSyncRepository,
        profileIds: Collection<Long>
    ): Map<String, List<String>> {
        val syncedLangs = languageRepo.cloudSync.fetchLanguages(profileIds)
        // Languages are applied one after another, each on the IO dispatcher, before the fetched
        // map is returned.
        syncedLangs.forEach { (lang, ids) ->
            withContext(Dispatchers.IO) { languageRepo.applyLanguage(lang, ids) }
        }
        return syncedLangs
    }
}
