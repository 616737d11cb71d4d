/*
 * Derives a dedup identity for an addon stream by trying, in order, an info hash, then a
 * normalized title with a size bucket, then a per-object fallback. The hash comes from the
 * stream's own field, its magnet, or a 40-hex segment in its URL, and parseUrl also reads an
 * optional file index from that URL.
 */
package app.sources

import com.renvalor.debridxtreamiptv.data.debrid.model.AddonStream
import java.util.Locale

/** Builds dedup keys for addon streams: info hash first, then title with size bucket, then object identity. */
object StreamIdentities {
    /**
     * For ".../<40 hex>/2/", group 1 is the hash and group 2 is "2". A negative number still
     * matches here and parseUrl drops it later.
     */
    val urlPattern =
        Regex("/([a-fA-F0-9]{40})(?:/(-?\\d+))?(?:/|\\?|$)")
    val ignoredTitles =
        setOf("stremio stream", "unknown", "")

    fun fromStream(stream: AddonStream): StreamIdentity {
        val urlInfo = parseUrl(stream.url)
        val infoHash = VodUiEvent.normalizeInfoHash(stream.infoHash) ?: VodUiEvent.infoHashFromMagnet(stream.magnet) ?: urlInfo?.first

        if (infoHash != null) {
            // A non-negative fileIdx from extras, as a number or numeric string, wins; otherwise
            // the URL's index is used, then 0.
            val fileIndex = when (val value = stream.extras?.get("fileIdx")) {
                is Number -> value.toInt()
                is String -> value.trim().toIntOrNull()
                else -> null
            }?.takeIf { it >= 0 } ?: urlInfo?.second ?: 0
            return InfoHashIdentity(infoHash, fileIndex)
        }

        // Placeholder titles are rejected before punctuation is stripped, so "Movie.Name 1080p"
        // becomes "moviename1080p".
        val normalizedTitle = stream.title
            ?.trim()
            ?.lowercase(Locale.ROOT)
            ?.takeIf { it !in ignoredTitles }
            ?.replace("[^a-z0-9]+".toRegex(), "")
            ?.takeIf { it.isNotBlank() }
        val sizeBytes = stream.sizeBytes

        // The integer division gives 50 MiB buckets, so 104,857,600 bytes falls in bucket 2.
        if (normalizedTitle != null && sizeBytes != null && sizeBytes > 0L) {
            // Sizes are grouped into 50 MiB buckets
            return TitleSizeIdentity(
                sizeBytes / 52_428_800L,
                normalizedTitle
            )
        }

        // The identity hash ties this key to this object instance, so such a stream is only
        // matched against itself.
        return FallbackIdentity(Integer.toHexString(System.identityHashCode(stream)))
    }

    /** Extracts the lowercase info hash and optional non-negative file index from a stream URL. */
    fun parseUrl(url: String?): Pair<String, Int?>? {
        if (url.isNullOrBlank()) return null

        val urlMatch =
            urlPattern.find(url) ?: return null
        val infoHash = urlMatch.groupValues[1].lowercase(Locale.ROOT)
        // A blank, non-numeric or negative second group yields a null index.
        val fileIndex =
            urlMatch.groupValues[2].takeIf(String::isNotBlank)?.let(String::toIntOrNull)?.takeIf { it >= 0 }
        return Pair(infoHash, fileIndex)
    }
}
