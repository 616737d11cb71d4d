/*
 * Groups, as one immutable value, the stream, source, stream URL, content id, optional info hash
 * and magnet, and the launch flags for a movie's debrid playback.
 */
package app.movie.detail

import com.renvalor.debridxtreamiptv.data.model.XtreamVodInfo
import repository.Stream

data class DebridMovieLaunch(
    val stream: XtreamVodInfo?,
    val source: Stream?,
    val streamUrl: String,
    val contentId: String,
    val intentInfoHash: String?,
    val intentMagnet: String?,
    val directDebridPlayback: Boolean,
    val launchPath: String,
    val returnToSources: Boolean,
)
