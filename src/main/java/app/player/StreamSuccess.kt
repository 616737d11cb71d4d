/*
 * Carries a resolved playable URL as the success case of StreamResult. It holds the URL's season,
 * episode and title context, its info hash and magnet, its request headers, the direct debrid flag
 * and the source profile.
 */
package app.player

data class StreamSuccess(
    val url: String,
    val season: Int?,
    val episode: Int?,
    val title: String?,
    val infoHash: String?,
    val magnet: String?,
    val headers: Map<String, String>?,
    val directDebridPlayback: Boolean,
    val sourceProfile: SourceProfile?
) : StreamResult() {
    override fun toString(): String =
        "Success(url=$url, season=$season, episode=$episode, title=$title, infoHash=$infoHash, magnet=$magnet, headers=$headers, directDebridPlayback=$directDebridPlayback, sourceProfile=$sourceProfile)"
}
