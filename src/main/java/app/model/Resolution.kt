package app.model

/** Picture size of a stream option, read from its release or category name. */
enum class Resolution(val label: String) {
    UHD("4K"),
    FHD("1080p"),
    HD("720p"),
    SD("SD");

    companion object {
        /** "Show 2160p", "[4K]" or "UHD" give UHD; "1080p"/"FHD" FHD; "720p"/"HD" HD; anything else, or no name, SD. */
        fun fromName(name: String?): Resolution {
            val n = name ?: return SD
            return when {
                Regex("(?i)(2160p|\\b4k\\b|\\buhd\\b)").containsMatchIn(n) -> UHD
                Regex("(?i)(1080p|\\bfhd\\b)").containsMatchIn(n) -> FHD
                Regex("(?i)(720p|\\bhd\\b)").containsMatchIn(n) -> HD
                else -> SD
            }
        }
    }
}
