/*
 * Wraps one remote call on the client's service as a suspend function. Variant 0 calls
 * fetchEpisodes, 1 fetchPage, 2 fetchSeasonPage, and any other value fetchAll.
 */
package app.addons

import app.tmdb.TMDBClient

class RemoteCallLambda(
    private val owner: TMDBClient,
    private val variant: Int
) : suspend () -> Any? {
    override suspend fun invoke(): Any? {
        val api = owner.service
        return when (variant) {
            0 -> api.fetchEpisodes(owner.apiKey())
            1 -> api.fetchPage(owner.apiKey(), 1)
            2 -> api.fetchSeasonPage(owner.apiKey(), 1)
            else -> api.fetchAll(owner.apiKey())
        }
    }
}
