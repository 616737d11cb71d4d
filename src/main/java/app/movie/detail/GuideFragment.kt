package app.movie.detail

/** A getter of one of the movie detail's fields (what MovieAccessors, MovieFields and MetadataCallbacks carry). */
fun interface GuideFragment : () -> Any?
