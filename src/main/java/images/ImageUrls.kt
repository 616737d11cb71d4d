package images

/** Image addresses as the favourites table stores them: trimmed, and null when blank. */
object ImageUrls {
    @JvmStatic
    fun normalize(url: String?): String? = url?.trim()?.takeIf { it.isNotEmpty() }
}
