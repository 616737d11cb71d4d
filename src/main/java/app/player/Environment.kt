package app.player

/**
 * Snapshot of the network the player is on.
 */
data class Environment(
    val isWifi: Boolean,
    val wifiRssiDbm: Int?,
    val isReconnecting: Boolean
)
