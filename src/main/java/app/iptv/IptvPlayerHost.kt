package app.iptv

/** The activity that plays an IPTV stream URL (live, movie or episode) in the player. */
interface IptvPlayerHost {
    fun playIptv(url: String, streamId: String, title: String, posterUrl: String?, isMovie: Boolean, startPosition: Long)
}
