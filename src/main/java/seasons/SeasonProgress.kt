package seasons

/** How many episodes of one season have been watched. */
data class SeasonProgress(val watchedEpisodes: Int)
