package com.renvalor.debridxtreamiptv.data.debrid.model

/** Full image URLs for TMDB paths; the base is a setting (the TMDB stand-in serves the images). */
object TmdbImageUrl {
    @JvmStatic
    var baseUrl: String = "https://image.tmdb.org/t/p/"

    private fun build(path: String?, size: String): String? {
        if (path.isNullOrBlank()) return null
        if (path.startsWith("http")) return path
        return baseUrl.trimEnd('/') + "/" + size + "/" + path.trimStart('/')
    }

    @JvmStatic
    fun getPosterUrl(path: String?, size: String = "w342"): String? = build(path, size)

    @JvmStatic
    fun getBackdropUrl(path: String?, size: String = "w1280"): String? = build(path, size)

    @JvmStatic
    fun getProfileUrl(path: String?, size: String = "w185"): String? = build(path, size)
}
