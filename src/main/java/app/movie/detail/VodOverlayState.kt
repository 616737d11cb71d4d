/*
 * Groups favorite, watched and nullable progress values for one VOD overlay.
 */
package app.movie.detail

data class VodOverlays(
    val isFavorite: Boolean,
    val isWatched: Boolean,
    val progress: Float?,
)
