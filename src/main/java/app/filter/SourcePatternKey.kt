/*
 * Value key of source traits; equality compares all six fields.
 */
package app.filter

data class SourcePatternKey(
    val provider: String,
    val sourceType: String,
    val languages: List<String>,
    val quality: String,
    val host: String,
    val pathShape: String
)
