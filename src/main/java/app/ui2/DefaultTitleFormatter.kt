package app.ui2

/** The shown form of a title: trimmed, blank as an em dash. */
object DefaultTitleFormatter {
    fun format(title: String): String = title.trim().ifEmpty { "\u2014" }
}
