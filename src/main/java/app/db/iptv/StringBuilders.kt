package app.db.iptv

/** Starts a query text. */
object StringBuilders {
    fun startingWith(text: String): StringBuilder = StringBuilder(text)
}

/** Appends several parts to a query text. */
object TextAppender {
    fun append(builder: StringBuilder, vararg parts: String) {
        for (part in parts) builder.append(part)
    }
}

/** Appends the last parts of a query text and returns it. */
object TextFormatter {
    fun appendAndBuild(builder: StringBuilder, vararg parts: String): String {
        TextAppender.append(builder, *parts)
        return builder.toString()
    }

    /** [prefix] followed by [value] ("Episode " and 3 give "Episode 3"). */
    fun prefixed(value: Any?, prefix: String): String = prefix + value
}
