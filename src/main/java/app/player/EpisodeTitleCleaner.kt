package app.player

class EpisodeTitleCleaner(val context: PlayerHost, val session: PlaybackSession) {

    fun getString(resId: Int): String = context.getString(resId)

    companion object {
        // Matches a trailing "S1 E5" / "S01E05" tag, optionally preceded by a dash.
        val EPISODE_PATTERN =
            Regex("""\s*[-–—]?\s*S\d{1,2}\s*E\d{1,3}\s*$""")
    }
}
