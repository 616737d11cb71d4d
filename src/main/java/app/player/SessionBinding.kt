package app.player

/**
 * Pairs the player screen with its session's stream item.
 */
class SessionBinding(
    val screen: PlayerHost, val session: PlaybackSession,
)
