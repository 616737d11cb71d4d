package app.player

/** Where a played stream comes from: the Xtream server or a resolved debrid link. */
enum class PlaybackSource {
    IPTV,
    DEBRID
}
