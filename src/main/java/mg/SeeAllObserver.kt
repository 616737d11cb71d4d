/*
 * Collects the view model's content flow into a new SeeAllCollector while the activity is at least
 * STARTED. repeatOnLifecycle cancels collection on stop and restarts it on start, and the
 * StateFlow then replays its latest state. observeWhileActive suspends until the activity is
 * destroyed, so it must run inside a coroutine.
 */
package mg

import android.widget.ProgressBar
import android.widget.TextView

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.renvalor.debridxtreamiptv.ui.debrid.seeall.DebridSeeAllActivity

class SeeAllObserver(
    private val activity: DebridSeeAllActivity,
    private val recyclerView: RecyclerView,
    private val layoutManager: GridLayoutManager,
    private val progressBar: ProgressBar,
    private val messageView: TextView
) {
    suspend fun observeWhileActive() {
        activity.repeatOnLifecycle(Lifecycle.State.STARTED) {
            val state = activity.viewModel.contentFlow
            state.collect(SeeAllCollector(activity, recyclerView, layoutManager, progressBar, messageView))
        }
    }
}
