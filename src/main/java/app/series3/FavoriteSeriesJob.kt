/*
 * Runs one favourite task for a series, chosen by switchId. The shared flag links the tasks: the
 * collectors write it from stored favourites, and the toggle reads it to decide between removing
 * and adding. Task 1 suspends for as long as the favourites flow runs. The third task reruns that
 * collection each time the fragment's view reaches STARTED.
 */
package app.series3

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import app.reflect.ContentBinding
import com.debridxtream.tv.R
import kotlin.jvm.internal.Ref

class FavoriteSeriesJob(private val switchId: Int, private val holder: ContentBinding, private val flag: Ref.BooleanRef, private val seriesId: String) {
    suspend fun run() {
        when (switchId) {
            0 -> toggleFavorite()
            1 -> collectFavorites()
            else -> observeFavorites()
        }
    }

    private suspend fun toggleFavorite() {
        try {
            // A true flag means the series is stored, so this branch takes the removal path; the
            // flag itself is left for the collector to update.
            if (flag.element) {
                holder.repository.refreshFavorites(seriesId)
                showToast(R.string.favorite_removed)
            } else {
                val titleStr = holder.binding.tvTitle.text?.toString() ?: "Series"
                // The title falls back to "Series" when the view has none, and the state key falls
                // back to its delegate.
                holder.repository.startSyncJob(seriesId, "series", titleStr, holder.state.key ?: holder.state.delegate)
            showToast(R.string.favorite_added)
        }
        } catch (e: Exception) { holder.fragment!!.showToast(holder.fragment!!.getString(R.string.f_error_detail, e.message ?: "")) }
    }

    private suspend fun collectFavorites() {
        // The stored favourites decide the flag and the icon (flow2.FavoriteEpgCollector's role 9, inlined).
        holder.repository.observeFavorites("series").collect { list ->
            flag.element = list.any { it.streamId == seriesId }
            holder.updateFavoriteIcon(flag.element)
        }
    }

    private suspend fun observeFavorites() {
        // Collection is cancelled when the view drops below STARTED and restarts on return, so the
        // icon is not updated while the view is stopped.
        holder.fragment!!.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
        collectFavorites()
    }
    }
    private fun showToast(resId: Int) { holder.fragment!!.showToast(holder.fragment!!.getString(resId)) }
}
