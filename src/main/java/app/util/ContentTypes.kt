package app.util

/** Whether a catalog type names a show ("series", or TMDB's "tv") rather than a movie. */
fun String?.isSeries(): Boolean = this == "series" || this == "tv"
