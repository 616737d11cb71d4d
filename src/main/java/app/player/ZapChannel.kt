package app.player

/**
 * A data class, so channels with equal fields compare equal.
 */
data class ZapChannel(
    val streamId: String,
    val name: String,
    val logoUrl: String?,
    val epgChannelId: String?,
    val streamUrl: String,
)

/** What the seamless switch tunes to: a live channel of the zap list. */
typealias StreamTarget = ZapChannel
