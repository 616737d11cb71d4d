package app.phone.detail

/** Immutable snapshot of everything the detail screen renders. */
data class PhoneDetailModel(
    val title: String = "",
    val posterUrl: String? = null,
    val backdropUrl: String? = null,
    val rating: String? = null,
    val year: String? = null,
    val runtimeMinutes: Int? = null,
    val certification: String? = null,
    val genres: String? = null,
    val plot: String? = null,
    val creditsLabel: String? = null,
    val creditsName: String? = null,
    val badges: List<String> = emptyList(),
    val cast: List<CastMember> = emptyList(),
    val similar: List<SimilarCard> = emptyList(),
    val playback: PlaybackProgress? = null,
    val isFavourite: Boolean = false,
    val isWatched: Boolean = false,
    val hasTrailer: Boolean = false,
    val sourceCount: Int? = null,
    val isSeries: Boolean = false,
    val seasons: List<SeasonRow> = emptyList(),
    val selectedSeason: Int? = null,
    val episodes: List<EpisodeRow> = emptyList(),
    val nextUpEpisode: String? = null,
    val episodesLoading: Boolean = false,
    val similarUnavailableNote: String? = null,
    /** The episode that plays next (highlighted in the list). */
    val nextEpisodeId: String? = null,
)

/** The watched position of a title (from the history): where it stopped and its length. */
data class PlaybackProgress(val positionMs: Long, val durationMs: Long)

/** One person of the cast rail. */
data class CastMember(val name: String, val character: String?, val photo: String?)

/** A season of a series detail: its number and how many of its episodes exist and are watched. */
data class SeasonRow(val number: Int, val episodeCount: Int, val watchedEpisodeCount: Int)

/** One episode row of a series detail. */
data class EpisodeRow(
    val id: String,
    val episodeNumber: Int,
    val title: String,
    val plot: String? = null,
    val stillUrl: String? = null,
    val durationMinutes: Int? = null,
    val isWatched: Boolean = false,
    val resumePositionMs: Long? = null,
    val totalDurationMs: Long? = null,
)

/** Data for one similar/recommended poster card. */
data class SimilarCard(
    val title: String,
    val year: String? = null,
    val posterUrl: String? = null,
)
