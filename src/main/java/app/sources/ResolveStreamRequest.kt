package app.sources

import app.player.DebridSourceProfile

/** What to find a debrid stream for: a movie, or an episode of a show, with the preferred quality and languages. */
data class ResolveStreamRequest(
    val title: String,
    val tmdbId: String?,
    val imdbId: String?,
    val season: Int,
    val episode: Int,
    val isTv: Boolean,
    val preferredQualityRank: String,
    val languagePreset: DebridSourceProfile,
)
