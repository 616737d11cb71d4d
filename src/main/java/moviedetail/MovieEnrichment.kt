package moviedetail

import android.util.Log
import app.flow2.TmdbMatch
import app.stream.MovieDetailState
import com.renvalor.debridxtreamiptv.data.debrid.model.TmdbImageUrl
import com.renvalor.debridxtreamiptv.data.debrid.model.TmdbMovieDetails
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.withTimeoutOrNull

/**
 * The v2 movie detail's TMDB enrichment of an Xtream movie known by [title] and [year]: TMDB's
 * match (its search's hit of that year, else its first) gives the fields, trailer, cast and
 * similar titles. No match, a failure or the 12 s timeout keep the earlier state and only clear
 * loading; a [preservedTrailer] (the server's) wins over TMDB's.
 */
internal suspend fun MovieDetailViewModel.enrichMovie(title: String, year: String?, preservedTrailer: String?) {
    uiState.value = uiState.value.copy(loading = true)
    try {
        val found = withTimeoutOrNull(12_000L) { lookupTmdb(title, year) }
        if (found == null) {
            uiState.value = uiState.value.copy(loading = false)
            return
        }
        val (match, details) = found
        val similar = runCatching { tmdb.service.similarMovies(match.id.toString(), tmdb.apiKey(), 1).results.orEmpty() }
            .getOrDefault(emptyList())
        // A fresh state, so a field TMDB lacks takes the MovieDetailState default.
        uiState.value = MovieDetailState(
            loading = false,
            title = details.title,
            trailerKey = preservedTrailer?.takeIf { it.isNotBlank() } ?: match.trailerKey,
            overview = match.overview,
            year = match.releaseDate?.take(4),
            posterUrl = match.posterUrl?.takeIf { it.isNotBlank() },
            backdropUrl = match.backdropUrl?.takeIf { it.isNotBlank() },
            genres = match.genres,
            rating = match.voteAverage?.toDoubleOrNull(),
            tmdbId = match.id,
            imdbId = match.imdbId,
            director = match.director,
            cast = match.cast.joinToString(", ").ifBlank { null },
            contentRating = match.ageRating,
            runtimeMin = match.runtime,
            castList = details.credits?.cast.orEmpty(),
            similar = similar,
        )
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Log.e("MovieDetailV2", "TMDB enrich failed", e)
        uiState.value = uiState.value.copy(loading = false)
    }
}

/** TMDB's movie for [title] and its details with credits, videos and release dates; null when none matches. */
internal suspend fun MovieDetailViewModel.lookupTmdb(title: String, year: String?): Pair<TmdbMatch, TmdbMovieDetails>? {
    val hits = tmdb.service.fetchNamed(tmdb.apiKey(), title, 1, false).results.orEmpty()
    val y = year?.take(4)?.takeIf { it.length == 4 }
    val hit = hits.firstOrNull { y != null && it.releaseDate?.startsWith(y) == true } ?: hits.firstOrNull() ?: return null
    val id = hit.id ?: return null
    val details = tmdb.service.movieDetails(id.toString(), tmdb.apiKey(), "credits,videos,release_dates")
    return toMatch(id, details) to details
}

private fun toMatch(id: Int, d: TmdbMovieDetails): TmdbMatch {
    val videos = d.videos?.results.orEmpty().filter { it.site.equals("youtube", ignoreCase = true) }
    // The US certification of the theatrical (else any) release.
    val us = d.releaseDates?.results?.firstOrNull { it.countryCode == "US" }?.releaseDates.orEmpty()
    val certification = (us.filter { it.type == 3 } + us).firstOrNull { !it.certification.isNullOrBlank() }?.certification
    return TmdbMatch(
        id = id,
        backdropUrl = TmdbImageUrl.getBackdropUrl(d.backdropPath),
        posterUrl = TmdbImageUrl.getPosterUrl(d.posterPath),
        overview = d.overview,
        releaseDate = d.releaseDate,
        genres = d.genres?.mapNotNull { it.name }?.joinToString(", ")?.ifBlank { null },
        voteAverage = d.voteAverage?.toString(),
        imdbId = d.imdbId,
        director = d.credits?.crew?.firstOrNull { it.job == "Director" }?.name,
        cast = d.credits?.cast.orEmpty().mapNotNull { it.name }.take(10),
        ageRating = certification,
        runtime = d.runtime,
        trailerKey = (videos.firstOrNull { it.type.equals("trailer", ignoreCase = true) } ?: videos.firstOrNull())?.key,
    )
}
