/*
 * Holds the arguments for one debrid source lookup; fetch forwards them to the repository's
 * debridService with the fixed kind "debrid" and a null second argument.
 */
package app.player

import app.data.ContentRepository

class DebridSourceFetch(
    private val repo: ContentRepository,
    private val cached: Boolean,
    private val service: String,
    private val type: String,
    private val season: Int?,
    private val episode: Int?,
    private val key: String,
    private val forceRefresh: Boolean,
) {
    /**
     * The result comes back untyped as Any, so callers must cast it.
     */
    suspend fun fetch(): Any {
        return repo.debridService.fetchSources(
            "debrid", null, cached, service, type, season, episode, key, forceRefresh,
        )
    }
}
