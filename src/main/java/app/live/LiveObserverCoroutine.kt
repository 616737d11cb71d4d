/*
 * Runs one of several long-lived collectors against a PlayerHolder: adapter load states,
 * navigation events, paged channel data or UI state. Kind 2 and the else branch wrap kinds 1 and 4
 * in repeatOnLifecycle(STARTED), so those collectors run only while the view is started and
 * restart on each return to STARTED. Kinds 0 and 3 collect directly. Each try block rethrows
 * CancellationException so coroutine cancellation still propagates. Other exceptions are logged
 * and, in some kinds, reported to the user.
 */
package app.live

import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.flow.collectLatest

/** Observers of the live fragment, selected by [kind]. */
class LiveObserverCoroutine(
    private val fragment: PlayerHolder,
    private val kind: Int
) {
    suspend fun run() {
        when (kind) {
            0 -> {
                try {
                    val loadStates = fragment.channelsAdapter.loadStateFlow
                    // collectLatest cancels handling of an older load state as soon as a newer one
                    // arrives.
                    loadStates.collectLatest { fragment.onLoadState(it) }
                } catch (e: kotlinx.coroutines.CancellationException) {
                    android.util.Log.d("LiveFragment", "Load state observation cancelled")
                    throw e
                } catch (e: Exception) {
                    android.util.Log.e("LiveFragment", "Error observing load state", e)
                    // isAdded keeps the message from being shown after the fragment is detached.
                    if (fragment.isAdded) {
                        fragment.showMessage("Error loading channels", false)
                    }
                }
            }
            // Plain collect handles every navigation event in order. Errors here are caught by the
            // wrapping kind 2 branch.
            1 -> fragment.viewModel.navigationEvents.collect { fragment.openPlayer(it) }
            2 -> {
                try {
                    val owner = fragment.viewLifecycleOwner
                    owner.repeatOnLifecycle(androidx.lifecycle.Lifecycle.State.STARTED) {
                        LiveObserverCoroutine(fragment, 1).run()
                    }
                } catch (e: kotlinx.coroutines.CancellationException) {
                    android.util.Log.d("LiveFragment", "Navigation events observation cancelled")
                    throw e
                } catch (e: Exception) {
                    android.util.Log.e("LiveFragment", "Error observing navigation events", e)
                }
            }
            3 -> {
                try {
                    val flow = fragment.viewModel.pagedChannels
                    // collectLatest lets each new PagingData cancel the still-suspended submission
                    // of the previous one.
                    flow.collectLatest { fragment.channelsAdapter.submitData(it) }
                } catch (e: kotlinx.coroutines.CancellationException) {
                    android.util.Log.d("LiveFragment", "Paged channels observation cancelled")
                    throw e
                } catch (e: Exception) {
                    android.util.Log.e("LiveFragment", "Error observing paged channels", e)
                    if (fragment.isAdded) {
                        fragment.showMessage("Error loading channels: ${e.message}", false)
                    }
                }
            }
            4 -> fragment.viewModel.uiState.collect { fragment.render(it) }
            else -> {
                try {
                    val owner = fragment.viewLifecycleOwner
                    // Each time the view reaches STARTED, a fresh kind 4 collector starts. It is
                    // cancelled when the view drops below STARTED.
                    owner.repeatOnLifecycle(androidx.lifecycle.Lifecycle.State.STARTED) {
                        LiveObserverCoroutine(fragment, 4).run()
                    }
                } catch (e: kotlinx.coroutines.CancellationException) {
                    android.util.Log.d("LiveFragment", "UI state observation cancelled")
                    throw e
                } catch (e: Exception) {
                    android.util.Log.e("LiveFragment", "Error observing UI state", e)
                    if (fragment.isAdded) {
                        fragment.showError("Error loading categories: ${e.message}")
                    }
                }
            }
        }
    }
}
