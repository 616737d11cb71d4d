package app.network

import app.settings2.CredentialsPrefs
import okhttp3.Request

/**
 * Measures the download speed from the account's server (the stored server address) and sorts it
 * into a [NetworkQuality] with the player's thresholds: above 20 Mbps FAST, above 5 MODERATE, else
 * SLOW. Without a server, or when the request fails, the answer is the default, MODERATE.
 */
class NetworkQualityManager(private val client: HttpClientHolder) {

    /** Blocks while it downloads; call it off the main thread. */
    fun measureQuality(): NetworkQuality {
        val url = CredentialsPrefs(client.context).getUrl()
        if (url.isNullOrBlank()) return NetworkQuality.MODERATE
        return try {
            val start = System.nanoTime()
            val bytes = client.okHttpClient.newCall(Request.Builder().url(url).build()).execute()
                .use { it.body?.bytes()?.size ?: 0 }
            val seconds = (System.nanoTime() - start) / 1E9
            val mbps = bytes * 8 / 1E6 / seconds
            when {
                mbps > 20.0 -> NetworkQuality.FAST
                mbps > 5.0 -> NetworkQuality.MODERATE
                else -> NetworkQuality.SLOW
            }
        } catch (e: Exception) {
            NetworkQuality.MODERATE
        }
    }
}
