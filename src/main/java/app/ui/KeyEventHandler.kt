package app.ui

/** A screen's action on a value (the movie detail's debrid play callback in PlaybackCallbacks). */
fun interface KeyEventHandler : (Any?) -> Unit
