package com.renvalor.debridxtreamiptv.data.model

/**
 * A logo or poster path the server gives relative is resolved against the server base;
 * absolute and blank values pass (blank as null).
 */
fun toAbsoluteUrl(url: String?, type: ContentType, base: String?): String? {
    if (url.isNullOrBlank()) return null
    if (url.startsWith("http://") || url.startsWith("https://") || base.isNullOrBlank()) return url
    return base.trimEnd('/') + "/" + url.trimStart('/')
}

fun String?.toAbsoluteUrl(base: String?): String? = toAbsoluteUrl(this, ContentType.LIVE_TV, base)
