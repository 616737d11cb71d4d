package app.debrid

import android.util.Log
import app.sources.PlaybackResolver
import app.sources.SourceResult
import app.sources.UnifiedSourceProvider
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import repository.Stream
import repository.XtreamRepository

/**
 * The player's debrid side: the sources of the episode a debrid series plays, and a fresh link for
 * a debrid stream whose link expired (the torrent resolved again through the debrid services).
 */
class ContentRepository(
    val repository: XtreamRepository,
    val unifiedSourceProvider: UnifiedSourceProvider,
    val playbackResolver: PlaybackResolver,
    val scope: CoroutineScope,
) {
    /** The sources of the last episode loaded. */
    val playbackState = MutableStateFlow<List<Stream>>(emptyList())

    /** The outcome of the last re-resolve: the new link, or why there is none. */
    val resolved = MutableStateFlow<SourceResult?>(null)

    suspend fun loadContent(tmdbId: String?, episode: Int, season: Int) {
        playbackState.value = try {
            unifiedSourceProvider.fetchSources(null, season, episode, tmdbId.orEmpty(), null, "series")
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // A failed lookup publishes no list, so it does not read as an episode without sources.
            Log.w("ContentRepository", "Episode sources failed: ${e.javaClass.simpleName}")
            return
        }
    }

    suspend fun reResolve(season: Int?, episode: Int?, title: String?, infoHash: String?, magnet: String?, isTv: Boolean) {
        val link = magnet?.takeIf { it.isNotBlank() }
        resolved.value = playbackResolver.play(title.orEmpty(), null, true, infoHash, link,
            season.takeIf { isTv }, episode.takeIf { isTv }, null, false)
    }
}
