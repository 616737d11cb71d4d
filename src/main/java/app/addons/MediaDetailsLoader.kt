package app.addons

import app.tmdb.TMDBClient

/**
 * Loads details for [mediaId]; [kind] selects movie details (0), the first
 * page of similar movies (1), movie credits (2) or TV details (any other value).
 */
class MediaDetailsLoader(
    private val mediaId: Int,
    private val kind: Int,
    private val dependencies: TMDBClient
) {

    suspend fun load() = run {

        val apiKey = dependencies.apiKey()
        val api = dependencies.service
        // The API takes the id as text, so 42 is sent as "42".
        val idText = mediaId.toString()

        // Any kind above 2 or below 0 falls through to TV details.
        when (kind) {

            0 -> api.movieDetails(
                idText,
                apiKey,
                "videos,credits,release_dates"
            )

            // Only page 1 is ever requested.
            1 -> api.similarMovies(
                idText,
                apiKey,
                1
            )

            2 -> api.movieCredits(
                idText,
                apiKey
            )

            else -> api.tvDetails(
                idText,
                apiKey,
                "external_ids,videos,credits,content_ratings"
            )
        }
    }
}
