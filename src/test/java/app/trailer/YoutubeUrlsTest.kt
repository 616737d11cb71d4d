/*
 * Checks YoutubeUrls.parseTrailer. A bare id, or a YouTube watch, short-link, embed or shorts URL,
 * gives the video id; surrounding spaces, extra query parameters and a trailing slash are
 * tolerated. Null, blank text, other hosts, ids of the wrong shape and other YouTube paths give
 * null.
 */
package app.trailer

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class YoutubeUrlsTest {
    private fun id(raw: String?) = YoutubeUrls.parseTrailer(raw)?.youtubeId

    @Test
    fun acceptsBareIdsAndTheYoutubeUrlShapes() {
        assertEquals("dQw4w9WgXcQ", id(" dQw4w9WgXcQ "))
        assertEquals("dQw4w9WgXcQ", id("https://www.youtube.com/watch?feature=share&v=dQw4w9WgXcQ&t=1"))
        assertEquals("dQw4w9WgXcQ", id("youtu.be/dQw4w9WgXcQ"))
        assertEquals("dQw4w9WgXcQ", id("https://m.youtube.com/embed/dQw4w9WgXcQ"))
        assertEquals("dQw4w9WgXcQ", id("https://youtube.com/shorts/dQw4w9WgXcQ/"))
    }

    @Test
    fun rejectsBlankOtherHostsAndMalformedIds() {
        assertNull(id(null))
        assertNull(id("  "))
        assertNull(id("https://vimeo.com/watch?v=dQw4w9WgXcQ"))
        assertNull(id("https://www.youtube.com/watch?v=short"))
        assertNull(id("https://www.youtube.com/user/dQw4w9WgXcQ"))
    }
}
