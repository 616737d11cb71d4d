package app.player

/**
 * Pairs a host with a stream item; it has no behaviour.
 */
class SessionHolder(val host: PlayerHost, val session: PlaybackSession)
