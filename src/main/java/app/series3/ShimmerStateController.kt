/*
 * Decides whether the episode list, the shimmer loading placeholder or the empty-episodes message
 * is shown, based on the latest paging load states and the adapter's row count. Callers set
 * adapter, loadStates and loadStartedAt and then call updateVisibility, which returns early until
 * load states have arrived. shimmerRunning records whether the animations are active, so repeated
 * calls neither restart nor clear them twice.
 */
package app.series3

import android.os.SystemClock
import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.TranslateAnimation
import androidx.paging.CombinedLoadStates
import androidx.paging.LoadState
import app.ui.binding.DetailBinding
import com.debridxtream.tv.R

class ShimmerStateController(
    val binding: DetailBinding,
    val host: DetailState,
    val onPlay: EpisodeClickHandler,
    val onSelect: EpisodeClickHandler,
) {
    var adapter: EpisodesAdapter? = null

    /** The episode last selected in the row. */
    var lastSeriesId: String? = null
    var currentKey: String? = null
    var shimmerRunning: Boolean = false
    var loadStartedAt: Long = 0L
    var loadStates: CombinedLoadStates? = null

    fun updateVisibility() {
        if (!host.e.invoke()) {
            return
        }
        val states = loadStates ?: return
        val refresh = states.refresh
        val itemCount = adapter?.itemCount ?: 0
        // A mediator refresh in progress also counts as loading, even when the local refresh has
        // finished.
        val loading = refresh is LoadState.Loading || states.mediator?.refresh is LoadState.Loading
        val error = refresh is LoadState.Error
        // A load that started less than 12 s ago is not treated as empty yet
        val recentlyStarted = SystemClock.elapsedRealtime() - loadStartedAt < 12000L
        // For example, a load that started 5 s ago and finished with no rows is not yet empty, so
        // the shimmer keeps showing. loadStartedAt is compared with time since boot, so a value
        // left at 0 normally falls outside the window.
        val empty = refresh is LoadState.NotLoading && itemCount == 0 && !loading && !recentlyStarted
        // With a refresh error and no rows, the list, the shimmer and the empty text are all
        // hidden.
        val showShimmer = itemCount == 0 && !error && !empty

        val container = binding.llEpisodesLoading
        val emptyText = binding.tvEmptyEpisodes
        // The episode list shows once it has rows.
        binding.rvEpisodes.visibility = if (itemCount > 0) View.VISIBLE else View.GONE
        container.visibility = if (showShimmer) View.VISIBLE else View.GONE
        if (showShimmer) {
            if (!shimmerRunning) {
                shimmerRunning = true
                for (index in 0 until container.childCount) {
                    val child = container.getChildAt(index) ?: continue
                    val shimmer = child.findViewById<View>(R.id.v_shimmer) ?: continue
                    val animation = TranslateAnimation(
                        Animation.RELATIVE_TO_PARENT, -1.0f,
                        Animation.RELATIVE_TO_PARENT, 1.0f,
                        Animation.RELATIVE_TO_PARENT, 0.0f,
                        Animation.RELATIVE_TO_PARENT, 0.0f,
                    )
                    // Each placeholder row sweeps from one parent width to the left to one to the
                    // right, and rows further down sweep more slowly. Row 0 takes 1200 ms and row
                    // 3 takes 1440 ms.
                    animation.duration = index * 80L + 1200L
                    animation.repeatCount = Animation.INFINITE
                    animation.repeatMode = Animation.RESTART
                    animation.interpolator = LinearInterpolator()
                    shimmer.startAnimation(animation)
                }
            }
        } else if (shimmerRunning) {
            shimmerRunning = false
            for (index in 0 until container.childCount) {
                val child = container.getChildAt(index) ?: continue
                child.findViewById<View>(R.id.v_shimmer)?.clearAnimation()
            }
        }
        emptyText.visibility = if (empty) View.VISIBLE else View.GONE
        if (empty) {
            emptyText.text = emptyText.context.getString(R.string.c_no_episodes)
        }
    }
}
