package app.sources

/**
 * A source URL together with the provider and source it came from.
 */
data class ProbeSubject(
    val url: String,
    val provider: String?,
    val sourceName: String?,
    val sourceType: String?
)
