package app.flow2

import android.widget.Toast
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.debridxtream.tv.R
import kotlin.coroutines.cancellation.CancellationException
import kotlin.jvm.internal.Ref

/**
 * Coroutine work for the movie detail screen: toggling the favorite state of a
 * movie and observing its favorite and watched state while the view is started.
 */
class FavoriteToggleCoroutine(
    private val fragment: MovieDetailFragment,
    private val isFavoriteRef: Ref.BooleanRef,
    private val movieId: String
) {
    /**
     * Chooses the branch from isFavoriteRef but never flips it; the flag changes only when
     * collectFavorites sees new favorites emitted, so a second tap before that emission repeats
     * the same branch.
     */
    suspend fun toggleFavorite() {
        try {
            val repo = fragment.xtreamRepository
            if (isFavoriteRef.element) {
                repo.refreshFavorites(movieId)
                Toast.makeText(
                    fragment.requireContext(),
                    fragment.requireContext().getString(R.string.movie_detail_removed_from_favorites),
                    Toast.LENGTH_SHORT
                ).show()
            } else {
                // A null fragment title falls back to the code_type_movie string, so startSyncJob
                // always gets a non-null title.
                val title = fragment.title ?: fragment.getString(R.string.code_type_movie)
                val normalizedPoster = fragment.posterUrl
                repo.startSyncJob(movieId, "vod", title, normalizedPoster)
                Toast.makeText(
                    fragment.requireContext(),
                    fragment.requireContext().getString(R.string.movie_detail_added_to_favorites),
                    Toast.LENGTH_SHORT
                ).show()
            }
        } catch (e: CancellationException) {
            // Cancellation is rethrown before the generic catch so a cancelled coroutine stops
            // instead of showing an error toast.
            throw e
        } catch (e: Exception) {
            showError(e)
        }
    }

    private suspend fun collectFavorites() {
        // Each emission recomputes the flag from the whole "vod" list; an empty list sets it to
        // false.
        fragment.xtreamRepository.observeFavorites("vod").collect { favorites ->
            isFavoriteRef.element = favorites.any { it.streamId == movieId }
            // _binding is null once the view is gone, so the icon update is skipped then.
            fragment._binding?.btnFavorite?.setImageResource(if (isFavoriteRef.element) R.drawable.ic_favorite else R.drawable.ic_favorite_border)
        }
    }

    suspend fun collectFavoritesWhenStarted() {
        // Collection starts each time the view reaches STARTED and is cancelled when it drops
        // below, suspending until the view lifecycle is destroyed.
        fragment.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
            collectFavorites()
        }
    }

    private suspend fun collectWatched() {
        fragment.watchedStateRepository.observeWatchedState(movieId).collect(SwitchingCollector(0, isFavoriteRef, fragment))
    }

    suspend fun collectWatchedWhenStarted() {
        fragment.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
            collectWatched()
        }
    }

    /**
     * Uses the nullable fragment.context, and a null exception message is shown as an empty
     * string.
     */
    private fun showError(e: Exception) {
        Toast.makeText(
            fragment.context,
            fragment.getString(R.string.f_error_detail, e.message ?: ""),
            Toast.LENGTH_SHORT
        ).show()
    }
}
