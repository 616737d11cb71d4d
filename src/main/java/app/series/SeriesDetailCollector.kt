/*
 * Mirrors the view model's loading state onto the series detail screen. collectState runs
 * collectSeriesState only while the activity is at least started. Each state sets the progress bar
 * and detail container visibility, and Success also fades the container in.
 */
package app.series

import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.debridxtream.tv.R
import com.renvalor.debridxtreamiptv.ui.series.SeriesDetailActivity

/**
 * SeriesDetailCollector — collects the series detail state for [SeriesDetailActivity].
 */
object SeriesDetailCollector {

    /**
     * Collects the series state while the activity is started.
     */
    suspend fun collectState(activity: SeriesDetailActivity) {
        // repeatOnLifecycle suspends until the activity is destroyed, cancelling this block when
        // it drops below STARTED and relaunching it on each return.
        activity.repeatOnLifecycle(Lifecycle.State.STARTED) {
            collectSeriesState(activity)
        }
    }

    /**
     * Handles: Loading, Empty, Error, Success
     */
    suspend fun collectSeriesState(activity: SeriesDetailActivity) {
        activity.viewModel.uiState.collect { state ->
            when (state) {
                is LoadingState.Loading -> {
                    activity.binding.progressBar.visibility = View.VISIBLE
                    activity.binding.detailContainer.visibility = View.GONE
                    activity.hideSeasonTabs()
                }
                is LoadingState.Empty -> {
                    activity.binding.progressBar.visibility = View.GONE
                    activity.showToast(activity.getString(R.string.empty_msg))
                }
                is LoadingState.Error -> {
                    activity.binding.progressBar.visibility = View.GONE
                    activity.showToast(state.message)
                }
                is LoadingState.Success -> {
                    activity.binding.progressBar.visibility = View.GONE
                    activity.binding.detailContainer.visibility = View.VISIBLE
                    // Resetting alpha to 0 first makes every Success replay the full 400 ms fade,
                    // even if the container was already visible.
                    activity.binding.detailContainer.alpha = 0f
                    activity.binding.detailContainer.animate().alpha(1f).setDuration(400).start()
                }
            }
        }
    }

}
