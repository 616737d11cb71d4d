/*
 * Builds a coroutine block that runs the markWatchedWrite block on Dispatchers.IO and logs, rather
 * than rethrows, any failure that block returns. The write stores the opposite of the passed
 * watched flag. It wraps its work in runCatching, so a failed repository call surfaces here as a
 * Result error. callback.onDone runs on the IO dispatcher and only after the write succeeds.
 */
package app.series3

import android.util.Log
import app.cache3.EpisodeEntity2
import app.watched.MarkWatchedCallback
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import repository.WatchedStateRepository

/** Runs the watched-state write on the IO dispatcher and logs a failure instead of throwing. */
internal fun markWatched(
    repository: WatchedStateRepository,
    identityKey: String,
    holder: EpisodeViewHolder,
    ep: EpisodeEntity2,
    seriesId: String,
    adapter: EpisodesAdapter,
    watched: Boolean,
    callback: MarkWatchedCallback,
): suspend CoroutineScope.() -> Unit = {
    val result = withContext(
        Dispatchers.IO,
        markWatchedWrite(repository, identityKey, holder, ep, seriesId, adapter, watched, callback),
    )
    val error = result.exceptionOrNull()
    if (error != null) {
        Log.w("EpisodesAdapterV2", "mark-watched write failed", error)
    }
}
