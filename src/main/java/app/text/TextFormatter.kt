package app.text

/** Builds the `Name(field=value, …)` texts of the metrics classes' toString. */
object TextFormatter {
    /** [prefix] [a] [between] [b] [after], as a builder to go on with. */
    @JvmStatic
    fun startBuilder(prefix: String, a: Int, between: String, b: Int, after: String): StringBuilder =
        StringBuilder(prefix).append(a).append(between).append(b).append(after)

    @JvmStatic
    fun appendPair(builder: StringBuilder, a: Int, between: String, b: Int, after: String) {
        builder.append(a).append(between).append(b).append(after)
    }
}
