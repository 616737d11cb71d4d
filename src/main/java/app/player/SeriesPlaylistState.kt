/*
 * Immutable snapshot of an episode playlist: the list, the current position and episode, neighbour
 * flags, loading state and error.
 */
package app.player

import app.cache3.EpisodeEntity2

data class SeriesPlaylistState(
    val originalList: List<EpisodeEntity2> = emptyList(),
    val currentIndex: Int = 0,
    val currentEpisode: EpisodeEntity2? = null,
    val hasNext: Boolean = false,
    val hasPrev: Boolean = false,
    val isLoading: Boolean = false,
    val error: String? = null,
)
