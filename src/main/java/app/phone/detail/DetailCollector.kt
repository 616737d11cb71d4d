/*
 * Collects flow values into the detail fragment's state, with the index given at construction
 * choosing how each value is read. Both paths copy the fragment's uiState, store the result, and
 * then rebind the detail view from it, so the screen always shows the merged state.
 */
package app.phone.detail

import app.flow2.DetailUpdate
import com.renvalor.debridxtreamiptv.data.debrid.model.TmdbImageUrl
import com.renvalor.debridxtreamiptv.data.local.entity.WatchedStateEntity
import kotlinx.coroutines.flow.FlowCollector

/** Index 0 merges detail updates into the screen state, any other index the watched state. */
class DetailCollector(private val fragment: DetailFragment, private val index: Int) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        when (index) {
            0 -> {
                val u = value as DetailUpdate
                val s = fragment.uiState
                // String fields keep their old value when the update is null or blank.
                // runtimeMinutes, certification and creditsName fall back only on null.
                val newBackdrop = u.backdropUrl?.takeIf { it.isNotBlank() } ?: s.backdropUrl
                fragment.uiState = s.copy(
                    posterUrl = u.posterUrl?.takeIf { it.isNotBlank() } ?: s.posterUrl,
                    backdropUrl = newBackdrop,
                    rating = u.rating?.takeIf { it.isNotBlank() } ?: s.rating,
                    year = u.year?.takeIf { it.isNotBlank() } ?: s.year,
                    runtimeMinutes = u.runtimeMinutes ?: s.runtimeMinutes,
                    certification = u.certification ?: s.certification,
                    genres = u.genres?.takeIf { it.isNotBlank() } ?: s.genres,
                    plot = u.plot?.takeIf { it.isNotBlank() } ?: s.plot,
                    creditsName = u.creditsName ?: s.creditsName,
                    cast = u.cast.take(12).map {
                        // A missing name becomes an empty string.
                        CastMember(it.name ?: "", it.character, TmdbImageUrl.getProfileUrl(it.profilePath))
                    },
                    hasTrailer = s.hasTrailer || !u.trailerUrl.isNullOrBlank(),
                )
                u.trailerUrl?.takeIf { it.isNotBlank() }?.let { fragment.trailerUrl = it }
                fragment.detail.bindDetail(fragment.uiState)
            }
            else -> {
                // A null entity means no watched record, so the title reads as not watched.
                val entity = value as WatchedStateEntity?
                val watched = entity != null && entity.isWatched
                fragment.isWatched = watched
                fragment.uiState = fragment.uiState.copy(isWatched = watched)
                fragment.detail.bindDetail(fragment.uiState)
            }
        }
    }
}
