/*
 * Runs one of five coroutine bodies, picked by kind. Kind 0 collects EpgCache.epgUpdates and kind
 * 3 collects the view model's uiState, each into a LiveStateCollector, while kind 2 runs
 * host.epgPrimeEager on Dispatchers.IO. Kind 1 runs kind 0, and any other value runs kind 3,
 * inside repeatOnLifecycle(STARTED) on the player holder's view lifecycle owner. So that
 * collection restarts each time the view starts and is cancelled each time it stops.
 */
package app.live

import android.util.Log
import app.media.EpgCache
import app.series.PlaybackState2
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

/**
 * Coroutine bodies of the live screen's EPG observation, chosen by [kind].
 */
class EpgSyncCoroutine(val kind: Int,  val host: PlaybackState2) {

    suspend fun run(scope: CoroutineScope) {
        when (kind) {
            0 -> observeEpgUpdates()
            1 -> observeLifecycle()
            2 -> primeEpgData()
            3 -> observeSharedFlow()
            else -> observeLifecycleDestroyed()
        }
    }

    private suspend fun observeEpgUpdates() {
        EpgCache.epgUpdates.collect(LiveStateCollector(host, 0))
    }

    private suspend fun observeLifecycle() {
        try {
            host.playerHolder.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                EpgSyncCoroutine(0, host).run(this)
            }
        } catch (e: CancellationException) {
            Log.d("LiveFragment", "EPG updates observation cancelled")
            throw e
        } catch (e: Exception) {
            Log.e("LiveFragment", "Error observing EPG updates", e)
        }
    }

    private suspend fun primeEpgData() {
        try {
            withContext(Dispatchers.IO) {
                host.epgPrimeEager()
            }
        } catch (e: CancellationException) {
            Log.d("LiveFragment", "EPG priming cancelled")
            throw e
        } catch (e: Exception) {
            Log.e("LiveFragment", "Error priming EPG data", e)
        }
    }

    private suspend fun observeSharedFlow() {
        host.viewModel.uiState.collect(LiveStateCollector(host, 1))
    }

    private suspend fun observeLifecycleDestroyed() {
        // Unlike kind 1, this has no try/catch, so an error from the collector reaches the caller.
        host.playerHolder.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
            EpgSyncCoroutine(3, host).run(this)
        }
    }
}
