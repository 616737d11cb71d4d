package app.network

/** The connection's speed class, kept by name under the "network_quality" setting. */
enum class NetworkQuality { SLOW, MODERATE, FAST }
