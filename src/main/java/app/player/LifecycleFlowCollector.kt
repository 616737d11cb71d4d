package app.player

import androidx.lifecycle.p_2
import androidx.lifecycle.u0_2
import app.dispatch.StateCollector

class LifecycleFlowCollector(
    // 0 collects the state flow directly, any other value runs that collection through the host's lifecycle
    private val kind: Int,
    private val host: PlaybackController
) {
    suspend fun collectWhileDestroyed() {
        if (kind == 0) {
            // Collecting a state flow never completes
            val holder = host.activity.viewModel().ascType
            holder.a.collect(
                StateCollector(host, 5)
            )
        } else {
            val state = p_2.DESTROYED
            u0_2.g(host.activity) {
                // Passing 0 sends the inner call down the direct branch, so the host's lifecycle
                // wraps the collection only once and never recurses further.
                LifecycleFlowCollector(0, host).collectWhileDestroyed()
            }
        }
    }
}
