/*
 * Checks how StreamIdentities.fromStream keys an AddonStream. Torrent streams reduce to an
 * InfoHashIdentity of lower-case hash and file index, taken from the infoHash field, a magnet or a
 * URL path. Streams without a hash compare on their normalised title plus a size bucket. A generic
 * title gets a FallbackIdentity that equals no other stream.
 */
package app.sources

import com.renvalor.debridxtreamiptv.data.debrid.model.AddonStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class StreamIdentitiesTest {
    private val hash = "0123456789ABCDEF0123456789ABCDEF01234567"

    /**
     * Builds an AddonStream with only the fields these tests vary; every other constructor slot is
     * null.
     */
    private fun stream(title: String? = null, url: String? = null, infoHash: String? = null, magnet: String? = null,
                       size: Long? = null, extras: Map<String, String>? = null) =
        AddonStream(title, url, infoHash, magnet, null, null, size, null, extras)

    @Test
    fun theSameTorrentFileGetsOneKeyFromHashMagnetOrUrl() {
        // The fileIdx extra is trimmed before parsing, so " 2 " gives index 2; a magnet with no
        // index gives 0.
        val fromField = StreamIdentities.fromStream(stream(infoHash = hash, extras = mapOf("fileIdx" to " 2 ")))
        val fromMagnet = StreamIdentities.fromStream(stream(magnet = "magnet:?xt=urn:btih:$hash&dn=x"))
        // the field and magnet hash win over the URL's, whose file index still counts
        val magnetAndUrl = StreamIdentities.fromStream(stream(magnet = "magnet:?xt=urn:btih:$hash", url = "http://h/${"f".repeat(40)}/3"))
        val fromUrl = StreamIdentities.fromStream(stream(url = "http://127.0.0.1/resolve/${hash.lowercase()}/2/file.mkv"))
        assertEquals(InfoHashIdentity(hash.lowercase(), 2), fromField)
        assertEquals(InfoHashIdentity(hash.lowercase(), 0), fromMagnet)
        assertEquals(InfoHashIdentity(hash.lowercase(), 2), fromUrl)
        assertEquals(InfoHashIdentity(hash.lowercase(), 3), magnetAndUrl)
    }

    @Test
    fun withoutAHashTitleAndSizeBucketDecideAndElseEachStreamStandsAlone() {
        val a = StreamIdentities.fromStream(stream(title = "Show S01E01 1080p", size = 1_000_000_000L))
        // b differs from a only in case, separators and about 1% of size, so it falls in the same
        // bucket; c, at twice the size, does not.
        val b = StreamIdentities.fromStream(stream(title = "show.s01e01.1080p", size = 1_010_000_000L))
        val c = StreamIdentities.fromStream(stream(title = "Show S01E01 1080p", size = 2_000_000_000L))
        assertEquals(a, b)
        assertNotEquals(a, c)
        val generic1 = stream(title = "Stremio Stream", size = 1_000L)
        val generic2 = stream(title = "Stremio Stream", size = 1_000L)
        assertTrue(StreamIdentities.fromStream(generic1) is FallbackIdentity)
        // Two identical generic streams still get unequal identities, so each one stays a separate
        // entry.
        assertNotEquals(StreamIdentities.fromStream(generic1), StreamIdentities.fromStream(generic2))
    }
}
