/*
 * Collects the dock's UI state. Kind 0 feeds the view model's uiState into a SwitchingCollector.
 * Any other kind wraps kind 0 in repeatOnLifecycle on the view lifecycle owner, so collection runs
 * only while the view is at least STARTED and starts again on each start.
 */
package app.guide2

import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import app.flow2.SwitchingCollector

class PhoneDockCoroutine(
    private val fragment: LiveTvFragment,
    private val view: View,
    private val kind: Int,
) {
    suspend fun run() {
        when (kind) {
            0 -> fragment.getLiveViewModel().uiState.collect(
                SwitchingCollector(9, fragment, view),
            )
            else -> {
                val owner = fragment.viewLifecycleOwner
                val state = Lifecycle.State.STARTED
                owner.repeatOnLifecycle(state) {
                    PhoneDockCoroutine(fragment, view, 0).run()
                }
            }
        }
    }
}
