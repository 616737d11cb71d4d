package episodes

/** The watch progress of one episode of a series, counted in episodes (0 or 1). */
data class EpisodeProgress(val progress: Int)
