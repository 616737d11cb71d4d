package seriesevents

import app.cache3.SeriesEntity2

/** What the v2 series screen's header shows: the series loaded into the v2 core. */
sealed class EpisodeEvent

/** Still loading: the header keeps the screen's arguments. */
object EpisodeLoading : EpisodeEvent()

data class EpisodeLoaded(val detail: SeriesEntity2) : EpisodeEvent()

/** One-off events of the v2 series screen's view model. */
sealed class PlayerEvent

/**
 * Play [url] (an episode of series [seriesId], or the same episode in a sibling listing) in the
 * player; [watchKey] is the watched-state key of the episode's row, [startPosition] its resume point.
 */
data class EpisodePlay(
    val streamId: String,
    val url: String,
    val seriesId: String,
    val seasonNumber: Int,
    val episodeNumber: Int,
    val episodeTitle: String?,
    val posterUrl: String?,
    val containerExtension: String?,
    val watchKey: String,
    val startPosition: Long,
) : PlayerEvent()

/** Leave the screen. */
object ExitEvent : PlayerEvent()

/** The chosen stream option has no such episode in its listing. */
data class UnavailableEvent(val streamId: String) : PlayerEvent()
