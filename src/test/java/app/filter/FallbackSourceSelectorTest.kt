/*
 * Checks FallbackSourceSelector.nextFallbackSource, which takes the id of a failed stream and the
 * current list and returns that stream's alternates as new streams. The selector keeps state
 * between calls, handing out one alternate per call. It returns null when the turn is used up or
 * the id matches no stream.
 */
package app.filter

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import repository.SourceAlternate
import repository.Stream

/** A failed source's alternate links: at most two in turn per failed source, then none, and a new failure starts over. */
class FallbackSourceSelectorTest {
    /**
     * Only the link varies; provider, type and name are fixed.
     */
    private fun alternate(link: String?) = SourceAlternate("realdebrid", "torrent", "Local", link, null, identityKey = null)

    @Test
    fun handsOutTwoAlternatesInTurnThenNoneAndStartsOverForAnotherSource() {
        val failed = Stream(Stream.link("a", "A", "https://dl.example/a"),
            alternates = listOf(alternate(null), alternate("https://dl.example/a2"), alternate("https://dl.example/a3"), alternate("https://dl.example/a4")))
        val other = Stream(Stream.link("b", "B", "https://dl.example/b"), alternates = listOf(alternate("https://dl.example/b2")))
        val selector = FallbackSourceSelector()
        val sources = listOf(failed, other)

        // alternates without a link are skipped
        assertEquals("https://dl.example/a2", selector.nextFallbackSource("a", sources)!!.vod.direct_source)
        assertEquals("https://dl.example/a3", selector.nextFallbackSource("a", sources)!!.vod.direct_source)
        // a4 is left unused even though it has a link.
        assertNull(selector.nextFallbackSource("a", sources))
        // A request for another id starts its own turn.
        assertEquals("https://dl.example/b2", selector.nextFallbackSource("b", sources)!!.vod.direct_source)
        assertNull(selector.nextFallbackSource("unknown", sources))
        // After the requests for b and unknown, a starts again from its first linked alternate.
        assertEquals("https://dl.example/a2", selector.nextFallbackSource("a", sources)!!.vod.direct_source)
    }
}
