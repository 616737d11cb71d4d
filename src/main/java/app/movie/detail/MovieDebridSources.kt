package app.movie.detail

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatButton
import androidx.lifecycle.lifecycleScope
import app.player.PlaybackHelper
import app.player.PlaybackSource
import app.sources.Error
import app.sources.PlaybackResolver
import app.sources.SourceResult
import app.sources.UnifiedSourceProvider
import com.debridxtream.tv.R
import com.renvalor.debridxtreamiptv.data.model.ContentType
import com.renvalor.debridxtreamiptv.ui.vod.MovieDetailActivity
import kotlinx.coroutines.launch
import repository.Stream

/**
 * The sources of a debrid movie on its detail screen (the activity's `movieDebridSources`): the watch
 * button lists them (IPTV and addon sources of the movie's TMDB id), a chosen one is resolved through
 * the debrid services and handed to the player.
 */
class MovieDebridSources(
    private val activity: MovieDetailActivity,
    private val sourceProvider: UnifiedSourceProvider,
    private val resolver: PlaybackResolver,
) {
    var sources: List<Stream> = emptyList()
    private val list: LinearLayout get() = activity.findViewById(R.id.ll_movie_sources)
    private val status: TextView get() = activity.findViewById(R.id.tv_sources_status)

    /** Shows [found]; an empty list looks the movie's sources up first. */
    fun showSources(found: List<Stream>) {
        if (found.isNotEmpty()) return bind(found)
        status.visibility = View.VISIBLE
        status.setText(R.string.c_loading_ellipsis)
        activity.lifecycleScope.launch {
            bind(
                try {
                    sourceProvider.fetchSources(activity.movieId, 0, 0, activity.movieName ?: "", activity.movieYear, "movie")
                } catch (e: Exception) {
                    emptyList()
                },
            )
        }
    }

    private fun bind(found: List<Stream>) {
        sources = found
        list.removeAllViews()
        status.visibility = if (found.isEmpty()) View.VISIBLE else View.GONE
        status.setText(R.string.movie_detail_sources_empty)
        for (stream in found) {
            list.addView(AppCompatButton(activity).apply {
                text = listOfNotNull(stream.displayName ?: stream.provider, stream.resolution, stream.title ?: stream.vod.name)
                    .joinToString(" · ")
                setOnClickListener { selectSource(stream.vod.stream_id ?: return@setOnClickListener) }
            })
        }
    }

    /** Resolves the source [id] (a link, or a torrent through the debrid services) and plays it. */
    fun selectSource(id: String) {
        val stream = sources.firstOrNull { it.vod.stream_id == id } ?: return
        Toast.makeText(activity, R.string.c_resolving_debrid_link, Toast.LENGTH_SHORT).show()
        activity.lifecycleScope.launch {
            when (val result = resolver.play("debrid", null, false, id, stream.vod.direct_source, null, null, stream.resolution, true)) {
                is SourceResult.Success -> activity.startActivity(PlaybackHelper.buildPlayerIntent(
                    context = activity,
                    streamUrl = result.url,
                    streamTitle = activity.movieName,
                    contentId = activity.movieId,
                    contentType = ContentType.MOVIE,
                    playbackSource = PlaybackSource.DEBRID,
                    posterUrl = activity.movieIcon,
                    backdropUrl = activity.movieBackdrop,
                    tmdbId = activity.movieId,
                    debridInfohash = stream.infoHash,
                    debridSourceName = stream.displayName,
                    debridQuality = stream.resolution,
                ))
                is Error -> Toast.makeText(activity, activity.getString(R.string.f_error_detail, result.message), Toast.LENGTH_LONG).show()
            }
        }
    }
}
