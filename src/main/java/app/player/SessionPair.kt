/*
 * Pairs a PlaybackSession, which is always present, with a PlayerHost that may be null.
 */
package app.player

class SessionPair(
    val stream: PlayerHost?,
    val session: PlaybackSession,
)
