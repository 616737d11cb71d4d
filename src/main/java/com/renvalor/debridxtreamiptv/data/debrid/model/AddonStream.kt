package com.renvalor.debridxtreamiptv.data.debrid.model

/** A source an addon server lists for a title. */
data class AddonStream(
    val title: String?,
    val url: String?,
    val infoHash: String?,
    val magnet: String?,
    val quality: String?,
    val seeders: Int?,
    val sizeBytes: Long?,
    val source: String?,
    val extras: Map<String, String>? = null,
)
