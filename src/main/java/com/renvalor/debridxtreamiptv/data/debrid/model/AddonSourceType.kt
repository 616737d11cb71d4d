/*
 * Closed set of six addon source kinds, from MEDIA_FUSION to UNKNOWN.
 */
package com.renvalor.debridxtreamiptv.data.debrid.model

enum class AddonSourceType {
    MEDIA_FUSION,
    STREMIO,
    ZILEAN,
    TORRENTIO,
    DYNAMIC,
    UNKNOWN,
}
