/*
 * Holds the quality, language and container filter values together as plain strings.
 */
package app.series3

data class StreamFilters(
    val quality: String,
    val language: String,
    val container: String,
)
