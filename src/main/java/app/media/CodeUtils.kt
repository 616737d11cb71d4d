package app.media

/** URL helpers of the screens (the members their callers use). */
object CodeUtils {
    /** [url] without surrounding blanks; null when it is null or blank. */
    @JvmStatic
    fun normalizeUrl(url: String?): String? = images.ImageUrls.normalize(url)
}
