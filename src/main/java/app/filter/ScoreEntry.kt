package app.filter

/** A source pattern ([SourcePatternKey]'s values, in this order) with a learned score. */
data class ScoreEntry(
    val provider: String,
    val sourceType: String,
    val quality: String,
    val host: String,
    val pathShape: String,
    val languages: List<String>,
)
