/*
 * Wraps a named remote lookup as a suspend function; variant 0 calls fetchNamed, any other value
 * fetchNamedFallback, each with arguments 1 and false.
 */
package app.addons

import app.tmdb.TMDBClient

class NamedRemoteCall(
    private val owner: TMDBClient,
    private val name: String,
    private val variant: Int
) : suspend () -> Any? {
    override suspend fun invoke(): Any? {
        val api = owner.service
        return when (variant) {
            0 -> api.fetchNamed(owner.apiKey(), name, 1, false)
            else -> api.fetchNamedFallback(owner.apiKey(), name, 1, false)
        }
    }
}
