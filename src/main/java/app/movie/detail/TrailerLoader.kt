/*
 * Fetches a movie's TMDB details with videos on the IO dispatcher, then opens TrailerActivity for
 * a YouTube video key. It shows a toast when no video is found or a step fails. load() sets
 * owner.loading and disables the button first, and the finally block clears loading and calls
 * updateState() whether or not the load succeeded.
 */
package app.movie.detail

import android.content.Context
import android.widget.Toast
import app.result.Error
import app.result.ResultSuccess
import com.debridxtream.tv.R
import com.renvalor.debridxtreamiptv.data.debrid.model.TmdbMovieDetails
import com.renvalor.debridxtreamiptv.ui.trailer.TrailerActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class TrailerLoader(
    private val owner: TrailerController,
    private val movieId: Int
) {
    suspend fun load() {
        owner.loading = true
        owner.button.isEnabled = false
        try {
            // Exceptions from movieDetails become Error inside the IO block, so the outer catch is
            // left for failures while handling the result, such as from startActivity.
            val result = withContext(Dispatchers.IO) {
                try {
                    ResultSuccess(owner.container.service.movieDetails(movieId.toString(), owner.container.apiKey(), "videos"))
                } catch (e: Exception) { Error(e) }
            }
            when (result) {
                is ResultSuccess -> {
                    // Site and type are compared in lowercase; a null videos, a null results list
                    // or no match yields null, which ends in the toast.
                    val trailer = findTrailer(result.value)
                    val key = trailer?.key
                    if (key != null) {
                        owner.videoKey = key
                        val ctx: Context = owner.context
                        ctx.startActivity(TrailerActivity.createIntent(ctx, key))
                    } else {
                        Toast.makeText(owner.context, R.string.movie_detail_trailer_unavailable, Toast.LENGTH_SHORT).show()
                    }
                }
                is Error -> {
                    Toast.makeText(owner.context, R.string.movie_detail_trailer_unavailable, Toast.LENGTH_SHORT).show()
                }
            }
        } catch (e: Exception) {
            Toast.makeText(owner.context, R.string.movie_detail_trailer_unavailable, Toast.LENGTH_SHORT).show()
        } finally {
            owner.loading = false
            owner.updateState()
        }
    }

    // Prefers a YouTube video of type "trailer", otherwise any YouTube video.
    private fun findTrailer(details: TmdbMovieDetails) =
        details.videos?.results
            ?.firstOrNull { it.site?.lowercase() == "youtube" && it.type?.lowercase() == "trailer" }
            ?: details.videos?.results?.firstOrNull { it.site?.lowercase() == "youtube" }
}
