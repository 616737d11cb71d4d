package quality

/** The picture quality of a source, from its resolution label. */
enum class VideoQuality {
    Q_4K, Q_1080P, Q_720P, SD, ALL, UNKNOWN;

    companion object {
        @JvmStatic
        fun parse(value: String?): VideoQuality {
            if (value == null) return UNKNOWN
            val v = value.uppercase()
            // Checks run in order on substrings, so "2160/1080" gives Q_4K and "1920x1080" gives
            // Q_1080P; ALL matches only the whole value, ignoring case.
            return when {
                v.contains("4K") || v.contains("2160") -> Q_4K
                v.contains("1080") -> Q_1080P
                v.contains("720") -> Q_720P
                v.contains("480") ||
                    v.contains("360") ||
                    v.contains("SD") -> SD
                v.equals("ALL", ignoreCase = true) -> ALL
                else -> UNKNOWN
            }
        }
    }
}
