/*
 * One playable source with its headers and identity key; cache state defaults to UNKNOWN.
 */
package repository

data class SourceAlternate(
    val provider: String?,
    val sourceType: String?,
    val sourceName: String?,
    val directSource: String?,
    val headers: Map<String, String>?,
    val cacheStatus: CacheState = CacheState.UNKNOWN,
    val identityKey: String?
)
