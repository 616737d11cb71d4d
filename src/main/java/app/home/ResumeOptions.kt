package app.home

/** How a Continue Watching card resumes (ResumeWatchingCoroutine): a log tag and what may be loaded on the way. */
data class ResumeOptions(
    val debugLog: String,
    val safeLoadEpisode: Boolean,
    val safeLoadMovies: Boolean,
    val safeLoadSeries: Boolean,
    val safeLoadRecent: Boolean,
)
