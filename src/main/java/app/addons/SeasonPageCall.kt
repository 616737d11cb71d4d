/*
 * Suspend function that passes an episode id as a string, with a page and the API key, to
 * fetchItemPage.
 */
package app.addons

import app.tmdb.TMDBClient

class SeasonPageCall(
    private val episodeId: Int,
    private val page: Int,
    private val owner: TMDBClient
) : suspend () -> Any? {
    override suspend fun invoke(): Any? {
        val api = owner.service
        val episode = episodeId.toString()
        return api.fetchItemPage(episode, page, owner.apiKey())
    }
}
