/*
 * Bundles a sources-status TextView, eight TrailerState fields under movie names, and a
 * MovieDetailSetter called launch into one immutable value.
 */
package app.movie.detail

import android.widget.TextView

internal data class Host(
    val tvSourcesStatus: TextView,
    val movieId: TrailerState,
    val movieName: TrailerState,
    val movieIcon: TrailerState,
    val movieBackdrop: TrailerState,
    val movieContainer: TrailerState,
    val movieCategoryId: TrailerState,
    val currentImdbId: TrailerState,
    val resumePositionMs: TrailerState,
    val launch: MovieDetailSetter,
)
