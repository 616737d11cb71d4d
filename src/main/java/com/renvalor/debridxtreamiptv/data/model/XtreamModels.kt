package com.renvalor.debridxtreamiptv.data.model

/**
 * Build actual stream URL for a live channel.
 */
fun com.renvalor.debridxtreamiptv.data.model.XtreamStream.toLiveStreamUrl(
    baseServerUrl: String,
    username: String,
    password: String
): String {
    // A null stream_id becomes an empty id, so the URL ends in "/.ts".
    return buildLiveStreamUrl(baseServerUrl, username, password, stream_id ?: "", container_extension)
}

/**
 * Build actual stream URL for a live channel from stream string id.
 */
fun buildLiveStreamUrl(
    baseServerUrl: String,
    username: String,
    password: String,
    streamId: String,
    containerExtension: String?
): String {
    val base = baseServerUrl.trimEnd('/')
    val ext = containerExtension?.takeIf { it.isNotBlank() } ?: "ts"
    return "$base/live/$username/$password/$streamId.$ext"
}

fun toLiveStreamUrl(
    baseServerUrl: String,
    username: String,
    password: String,
    streamId: String,
    containerExtension: String? = null
): String = buildLiveStreamUrl(baseServerUrl, username, password, streamId, containerExtension)

/**
 * Build actual stream URL for an episode.
 */
fun buildSeriesEpisodeStreamUrl(
    baseServerUrl: String,
    username: String,
    password: String,
    episodeId: String,
    containerExtension: String?
): String {
    val base = baseServerUrl.trimEnd('/')
    val ext = containerExtension?.takeIf { it.isNotBlank() } ?: "mp4"
    return "$base/series/$username/$password/$episodeId.$ext"
}

/**
 * Build actual stream URL for a movie (VOD).
 */
fun buildVodStreamUrl(
    baseServerUrl: String,
    username: String,
    password: String,
    streamId: String,
    containerExtension: String?
): String {
    val base = baseServerUrl.trimEnd('/')
    val ext = containerExtension?.takeIf { it.isNotBlank() } ?: "mp4"
    return "$base/movie/$username/$password/$streamId.$ext"
}
