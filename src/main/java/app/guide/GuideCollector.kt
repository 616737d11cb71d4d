package app.guide

import androidx.lifecycle.Lifecycle
import app.dispatch.StateCollector
import app.tasks.TaskCoroutine
import kotlinx.coroutines.CoroutineScope

class GuideCollector(
    @JvmField val fragment: LiveTvGuideFragment,
    @JvmField val kind: Int,
) {
    suspend fun run() {
        if (kind == 0) {
            val dataSource = fragment.getViewModel().state
            // Kind 0 keeps collecting view-model state until its coroutine is cancelled.
            dataSource.collect(StateCollector(fragment, 16))
        } else if (kind == 1) {
            val lifecycle = fragment.viewLifecycleOwner
            val state = Lifecycle.State.DESTROYED
            // Kind 1 passes the view's lifecycle owner, not the fragment, with the kind 0
            // collection as its block.
            androidx.lifecycle.u0_2.g(lifecycle) { GuideCollector(fragment, 0).run() }
        } else {
            val lifecycle = fragment.viewLifecycleOwner
            val state = Lifecycle.State.DESTROYED
            val generator = TaskCoroutine(fragment, null, 21) as suspend CoroutineScope.() -> Unit
            androidx.lifecycle.u0_2.g(lifecycle, generator)
        }
    }
}
