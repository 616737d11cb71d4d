/*
 * Applies each emitted state to the fragment one field at a time. A text row is overwritten only
 * when its value is present and non-blank, so a later state with missing fields leaves the earlier
 * text in place. Views are only ever made VISIBLE here, never hidden. title, trailerUrl,
 * backdropUrl and tmdbId are written back to the fragment, and flushPendingBackdrop runs last on
 * every emission.
 */
package app.flow2

import android.view.View
import app.stream.MovieDetailState
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.debridxtream.tv.R
import com.renvalor.debridxtreamiptv.data.debrid.model.TmdbCast
import java.util.Locale
import kotlinx.coroutines.flow.FlowCollector

/**
 * Draws the v2 movie detail from its view model's state (role 1 of app.dispatch.StateCollector,
 * moved): title, age rating, genres, year, director, runtime, rating, plot, cast and similar rows,
 * backdrop and trailer.
 */
class DetailStateCollector(private val owner: MovieDetailFragment) : FlowCollector<MovieDetailState> {
    override suspend fun emit(value: MovieDetailState) {
        val details = value as MovieDetailState
        val fragment = owner

        // A null title keeps the previous one, while the content rating is passed on as is, null
        // included.
        fragment.title = details.title ?: fragment.title
        fragment.setHeaderTitle(fragment.title, details.contentRating)
        details.genres?.takeIf { !it.isBlank() }?.let {
            fragment.binding.tvGenre.text = it
        }
        details.year?.takeIf { !it.isBlank() }?.let {
            fragment.binding.tvYear.text = it
        }
        details.director?.takeIf { !it.isBlank() }?.let {
            fragment.binding.tvDirector.text = it
        }
        // A runtime of zero or less leaves the duration row untouched.
        details.runtimeMin?.takeIf { it.toInt() > 0 }?.let { minutes ->
            fragment.binding.tvDuration.text = MovieDetailFragment.formatMinutes(minutes.toInt())
            fragment.binding.tvDuration.visibility = View.VISIBLE
        }
        // The rating is formatted with Locale.US to one decimal, so 6.84 becomes "★ 6.8" whatever
        // the device locale.
        details.rating?.let { "★ %.1f".format(Locale.US, it) }?.takeIf { !it.isBlank() }?.let { rating ->
            fragment.binding.tvRating.text = rating
            fragment.binding.tvRating.visibility = View.VISIBLE
        }
        details.overview?.takeIf { !it.isBlank() }?.let { description ->
            fragment.binding.tvPlot.text = description
            fragment.binding.tvPlot.visibility = View.VISIBLE
        }
        // An empty cast list leaves the earlier list and its title in place.
        if (details.castList.isNotEmpty()) {
            @Suppress("UNCHECKED_CAST")
            fragment.castAdapter.submitList(details.castList as List<TmdbCast>)
            fragment.binding.tvCastTitle.visibility = View.VISIBLE
            fragment.binding.rvCast.visibility = View.VISIBLE
        }
        // A boolean resource can turn the row off. The header upper-cases the trimmed title in the
        // default locale, so " Heat " gives "BECAUSE YOU WATCHED HEAT", and a null or blank title
        // gives "SIMILAR MOVIES".
        if (details.similar.isNotEmpty() && fragment.resources.getBoolean(R.bool.detail_shows_similar_row)) {
            val movie1 = fragment.similarAdapter
            val items = details.similar
            movie1.setItems(items)
            val sourceTitle = fragment.title?.trim()
            val displayHeader = if (sourceTitle != null && sourceTitle.isNotBlank()) {
                val upper = sourceTitle.uppercase(Locale.getDefault())
                "BECAUSE YOU WATCHED $upper"
            } else {
                "SIMILAR MOVIES"
            }
            fragment.binding.headerSimilar.text = displayHeader
            fragment.binding.layoutSimilarRow.visibility = View.VISIBLE
        }
        details.backdropUrl?.takeIf { !it.isBlank() }?.let { backdropUrl ->
            fragment.backdropUrl = backdropUrl
            // The URL is always stored, but Glide loads it here only when no backdrop is pending.
            if (!fragment.backdropPending) {
                Glide.with(fragment)
                    .load(backdropUrl)
                    .transition(DrawableTransitionOptions.withCrossFade(250))
                    .into(fragment.binding.ivBackdrop)
            }
        }
        val youtubeTrailer = details.trailerKey
        // A key equal to the current trailerUrl leaves the trailer button as it is.
        if (youtubeTrailer != null && !youtubeTrailer.isBlank() && youtubeTrailer != fragment.trailerUrl) {
            fragment.trailerUrl = youtubeTrailer
            fragment.updateTrailerButton(youtubeTrailer, awaitingTrailer = false)
        }
        details.tmdbId?.let { tmdbId ->
            fragment.tmdbId = tmdbId.toInt()
        }
        // This runs whether or not this state carried a backdrop.
        fragment.flushPendingBackdrop()
    }
}
