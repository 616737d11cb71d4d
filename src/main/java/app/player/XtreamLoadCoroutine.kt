package app.player

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Loads the entry for [key] from the Xtream repository; mode 0 runs the load directly,
 * any other mode runs the mode-0 load on the IO dispatcher.
 */
class XtreamLoadCoroutine(
    val host: PlayerActivity2,
    val key: String,
    val mode: Int,
) {

    /**
     * Exceptions from fetch reach the caller, and the caller resumes on its own dispatcher after
     * withContext.
     */
    suspend fun invoke(): Any? =
        when (mode) {
            0 -> host.xtreamRepository.catalogCache.fetch(key)
            else -> withContext(Dispatchers.IO) { XtreamLoadCoroutine(host, key, 0).invoke() }
        }
}
