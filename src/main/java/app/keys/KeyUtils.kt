package app.keys

/** Stream keys as the remembered choices store them. */
object KeyUtils {
    /** [key] trimmed and in lower case; null when it is blank. */
    fun normalize(key: String?): String? = key?.trim()?.lowercase()?.takeIf { it.isNotEmpty() }
}
