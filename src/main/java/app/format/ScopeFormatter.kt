package app.format

/** Ends a `Name(field=value, …)` text: the last [value] and [suffix]. */
object ScopeFormatter {
    @JvmStatic
    fun finish(builder: StringBuilder, value: Int, suffix: String): String = builder.append(value).append(suffix).toString()
}
