/*
 * Starts the Live TV screen's flow collections by kind: paged channels into the adapter, debounced
 * guide updates, and live favourites. Kinds 2 and 4 rerun kinds 1 and 3 inside repeatOnLifecycle,
 * so those collections stop below STARTED and resume on each start. Kind 0 runs without that
 * wrapper.
 */
package app.guide2

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import app.media.EpgCache
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.debounce

class PhoneLiveCoroutine(
    private val fragment: LiveTvFragment,
    private val kind: Int,
) {
    suspend fun run() {
        when (kind) {
            // collectLatest cancels a still-suspended submitData when newer PagingData arrives, so
            // only the newest page source reaches the adapter.
            0 -> PhoneStateCollector(fragment, 0).let { collector ->
                fragment.getLiveViewModel().channels.collectLatest { collector.emit(it) }
            }
            // Bursts of updates are merged: updates at 0, 100 and 300 ms produce one redraw at
            // about 700 ms, carrying the last value.
            1 -> EpgCache.epgUpdates.debounce(400L).collect(
                PhoneStateCollector(fragment, 1),
            )
            2 -> {
                val owner = fragment.viewLifecycleOwner
                val state = Lifecycle.State.STARTED
                owner.repeatOnLifecycle(state) {
                    PhoneLiveCoroutine(fragment, 1).run()
                }
            }
            3 -> fragment.favoriteDao.observeFavorites("live").collect(
                PhoneStateCollector(fragment, 2),
            )
            else -> {
                val owner = fragment.viewLifecycleOwner
                val state = Lifecycle.State.STARTED
                owner.repeatOnLifecycle(state) {
                    PhoneLiveCoroutine(fragment, 3).run()
                }
            }
        }
    }
}
