/*
 * Filter set for one discovery row; the watch region defaults to US.
 */
package mg

data class DiscoveryQuery(
    val type: String,
    val sortBy: String? = null,
    val originalLanguage: String? = null,
    val watchProviders: String? = null,
    val watchRegion: String? = "US",
    val releaseDateGte: String? = null
)
