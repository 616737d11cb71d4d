/*
 * Chooses one coroutine body from branch. Branch 0 feeds the coordinator's playback state, and
 * branch 2 its UI state, into a StateFlowCollector with index 0 or 1. Any branch other than 0, 1
 * or 2 behaves as 3.
 */
package app.player

import kotlinx.coroutines.CoroutineScope

internal class LifecycleObserverJob(
    private val owner: PlayerStateObserver,
    private val branch: Int,
) {
    // Branches 1 and 3 run the collectors of branches 0 and 2 bound to the activity's lifecycle.
    suspend operator fun invoke(scope: CoroutineScope) {
        when (branch) {
            0 -> owner.activity.coordinator().playbackState.a.collect(StateFlowCollector(owner, 0))
            1 -> androidx.lifecycle.u0_2.g(owner.activity, LifecycleObserverJob(owner, 0)::invoke)
            2 -> owner.activity.coordinator().uiState.a.collect(StateFlowCollector(owner, 1))
            else -> androidx.lifecycle.u0_2.g(owner.activity, LifecycleObserverJob(owner, 2)::invoke)
        }
    }
}
