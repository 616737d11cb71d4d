/*
 * Bundles stall, throughput, HTTP, Wi-Fi, provider and reconnect readings into one immutable
 * value.
 */
package app.player

data class StreamHealthSignals(
    val stalls: Int,
    val longestStallMs: Long,
    val controlKbps: Long?,
    val lastHttpCode: Int?,
    val isWifi: Boolean,
    val wifiRssiDbm: Int?,
    val providerApiOk: Boolean?,
    val alternatesExhausted: Boolean,
    val isReconnecting: Boolean,
)
