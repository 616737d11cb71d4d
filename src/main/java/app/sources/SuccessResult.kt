package app.sources

/**
 * Sealed class for addon fetch results: a resolved URL or an error.
 */
sealed class SourceResult {
    /**
     * Holds only the resolved URL; no provider or source metadata travels with it.
     */
    data class Success(val url: String) : SourceResult()

    /** The source's link has expired at the debrid service. */
    object Expired : SourceResult()
}
