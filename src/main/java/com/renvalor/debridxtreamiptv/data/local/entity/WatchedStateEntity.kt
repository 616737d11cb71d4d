package com.renvalor.debridxtreamiptv.data.local.entity

/**
 * A row of `watched_state`, keyed by [identityKey]. [contentType] is MOVIE or EPISODE, [source]
 * xtream or debrid; [manualState] records a watched/unwatched choice made by hand.
 */
data class WatchedStateEntity(
    val identityKey: String,
    val contentType: String,
    val source: String = "xtream",
    val isWatched: Boolean = false,
    val progressMs: Long = 0,
    val durationMs: Long = 0,
    val watchedAt: Long? = null,
    val updatedAt: Long = System.currentTimeMillis(),
    val manualState: String? = null,
    val manualUpdatedAt: Long? = null,
    val title: String? = null,
    val year: String? = null,
    val tmdbId: String? = null,
    val imdbId: String? = null,
    val iptvStreamId: String? = null,
    val seriesId: String? = null,
    val seasonNumber: Int? = null,
    val episodeNumber: Int? = null,
    val episodeId: String? = null,
)
