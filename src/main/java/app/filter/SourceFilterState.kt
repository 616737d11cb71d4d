/*
 * Holds the current filter and sort choices. The defaults leave every filter off: cachedOnly is
 * false and each nullable choice is unset.
 */
package app.filter

data class SourceFilterState(
    val cachedOnly: Boolean = false,
    val maxSizeBytes: Long? = null,
    val preferredLanguage: String? = null,
    val preferredQuality: String? = null,
    val preferredType: String? = null,
    val sortLanguage: String? = null,
    val sortLanguage2: String? = null
)
