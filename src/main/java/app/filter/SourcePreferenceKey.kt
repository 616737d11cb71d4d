/*
 * Like SourcePatternKey plus urlFingerprint; equality compares all seven fields.
 */
package app.filter

data class SourcePreferenceKey(
    val provider: String,
    val sourceType: String,
    val languages: List<String>,
    val quality: String,
    val host: String,
    val pathShape: String,
    val urlFingerprint: String
)
