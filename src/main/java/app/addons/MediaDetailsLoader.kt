package app.addons

import di.ComponentContainer
import api.MediaApi

/**
 * Loads details for [mediaId]; [kind] selects movie details (0), the first
 * TV season (1), movie credits (2) or TV details (any other value).
 */
class MediaDetailsLoader(
    private val mediaId: Int,
    private val kind: Int,
    private val dependencies: ComponentContainer
) {

    suspend fun load() = run {

        val apiKey = "YOUR_TMDB_API_KEY"
        val api = dependencies.service as MediaApi
        // The API takes the id as text, so 42 is sent as "42".
        val idText = mediaId.toString()
        ComponentContainer.prepare(dependencies)

        // Any kind above 2 or below 0 falls through to TV details.
        when (kind) {

            0 -> api.movieDetails(
                idText,
                apiKey,
                "videos,credits,release_dates"
            )

            // Only season 1 is ever requested.
            1 -> api.tvSeason(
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
