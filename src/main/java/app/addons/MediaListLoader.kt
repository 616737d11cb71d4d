/*
 * Builds and sends one discover request: load() fetches the API key from the client, joins a fixed
 * provider-id list, and passes the constructor values in order to either the movie or the show
 * discover call.
 */
package app.addons

import app.tmdb.TMDBClient

/**
 * Runs a discover query against the media API; [useShowDiscovery] selects
 * movies (0) or shows (any other value).
 */
class MediaListLoader(
    private val firstParam: TMDBClient,
    private val secondParam: String,
    private val thirdParam: Int,
    private val sixthParam: String,
    private val seventhParam: String,
    private val eighthParam: String,
    private val ninthParam: String,
    private val tenthParam: String,
    private val eleventhParam: Int?,
    private val twelfthParam: String,
    private val useShowDiscovery: Int
) {

    /**
     * The result is the value of the when expression, so callers get whatever the chosen discover
     * call returns.
     */
    suspend fun load() = run {

        val api = firstParam.service

        val key = firstParam.apiKey()
        // The four ids are joined with "|" into a single string argument.
        val joinedProviders = listOf(
            190370,
            155477,
            445,
            260863
        ).joinToString("|")

        // Only 0 selects movies; every other value, including negatives, selects shows.
        when (useShowDiscovery) {
            // Both branches pass the same arguments in the same order, ending with a fixed false.
            0 -> api.discoverMovies(
                key,
                secondParam,
                thirdParam,
                sixthParam,
                seventhParam,
                eighthParam,
                ninthParam,
                tenthParam,
                eleventhParam,
                twelfthParam,
                joinedProviders,
                false
            )

            else -> api.discoverShows(
                key,
                secondParam,
                thirdParam,
                sixthParam,
                seventhParam,
                eighthParam,
                ninthParam,
                tenthParam,
                eleventhParam,
                twelfthParam,
                joinedProviders,
                false
            )
        }
    }
}
