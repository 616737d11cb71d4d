/*
 * Value carrying a cache key and optional EPG channel and stream ids.
 */
package app.media

data class WarmEntry(val cacheKey: String, val epgChannelId: String?, val streamId: String?)
