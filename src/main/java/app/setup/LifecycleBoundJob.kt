/*
 * Watches license status: mode 0 collects statusFlow into a VoiceSearchCollector that reacts to a
 * locked license. Any other mode restarts that mode-0 collection each time the activity reaches
 * STARTED and cancels it when the activity drops below that state.
 */
package app.setup

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import app.dispatch2.LicenseManager
import com.renvalor.debridxtreamiptv.ui.MainActivity

class LifecycleBoundJob(
    private val viewModel: LicenseManager,
    private val activity: MainActivity,
    private val mode: Int
) {
    suspend fun execute() {
        when (mode) {
            0 -> {
                viewModel.statusFlow.collect(VoiceSearchCollector(activity, 1))
            }
            else -> {
                activity.repeatOnLifecycle(Lifecycle.State.STARTED) {
                    LifecycleBoundJob(viewModel, activity, 0).execute()
                }
            }
        }
    }
}
