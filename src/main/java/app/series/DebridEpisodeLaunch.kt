/*
 * Carries one episode launch: the chosen source, its stream URL, optional intent extras and the
 * launch path.
 */
package app.series

import repository.Stream

data class DebridEpisodeLaunch(
    val source: Stream,
    val episode: EpisodeItem,
    val streamUrl: String,
    val intentInfoHash: String?,
    val intentMagnet: String?,
    val intentHeaders: Map<String, String>?,
    val directDebridPlayback: Boolean,
    val launchPath: String
)
