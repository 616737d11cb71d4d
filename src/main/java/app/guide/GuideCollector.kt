/*
 * Suspending collectors for the guide fragment, chosen by kind. Kind 0 feeds each view model state
 * into GuideStateCollector. Kinds 1 and 2 run their work in repeatOnLifecycle, which starts it
 * when the view lifecycle reaches STARTED, cancels it below that, and restarts it on the next
 * start.
 */
package app.guide

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import app.tasks.TaskCoroutine
import kotlinx.coroutines.CoroutineScope

class GuideCollector(
    @JvmField val fragment: LiveTvGuideFragment,
    @JvmField val kind: Int,
) {
    suspend fun run() {
        if (kind == 0) {
            val dataSource = fragment.viewModel.state
            dataSource.collect(GuideStateCollector(fragment))
        } else if (kind == 1) {
            val lifecycle = fragment.viewLifecycleOwner
            val state = Lifecycle.State.STARTED
            lifecycle.repeatOnLifecycle(state) { GuideCollector(fragment, 0).run() }
        } else {
            val lifecycle = fragment.viewLifecycleOwner
            val state = Lifecycle.State.STARTED
            val generator = TaskCoroutine(fragment, null, null, 21) as suspend CoroutineScope.() -> Unit
            lifecycle.repeatOnLifecycle(state, generator)
        }
    }
}
