package app.analytics

/** The parts of a playback error that go into an event's parameters. */
object Analytics {
    /** The error text as an event reason: upper case, words joined by underscores, at most 64 characters ("HTTP 503" gives "HTTP_503"). */
    fun sanitizeReason(message: String): String =
        message.trim().uppercase().replace(Regex("[^A-Z0-9]+"), "_").trim('_').take(64)

    /** The HTTP status an error text names ("HTTP 503" gives 503), or null. */
    fun statusFrom(message: String): Int? = Regex("HTTP (\\d{3})").find(message)?.groupValues?.get(1)?.toInt()
}
