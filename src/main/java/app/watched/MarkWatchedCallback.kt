package app.watched

/** Told when the watched state of episode [episodeId] has been written. */
fun interface MarkWatchedCallback {
    fun onDone(episodeId: String)
}
