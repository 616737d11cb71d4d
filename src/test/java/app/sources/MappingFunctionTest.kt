/*
 * MappingFunction built with different integer arguments yields different functions: with 1 it
 * tells whether a TMDB video is a trailer, with 2 it turns text into a regex that matches that
 * text literally, and with 0 it gives every stream the same 0.5 score.
 */
package app.sources

import com.renvalor.debridxtreamiptv.data.debrid.model.TmdbVideo
import org.junit.Assert.assertEquals
import org.junit.Test

class MappingFunctionTest {

    @Test
    fun onlyYouTubeVideosWithAKeyCountAsTrailers() {
        val isTrailer = MappingFunction(1)
        assertEquals(true, isTrailer(TmdbVideo("abc", "youtube", "Trailer", true, 1080)))
        // The site is compared without regard to case, so here only the blank key makes the check
        // fail.
        assertEquals(false, isTrailer(TmdbVideo(" ", "YouTube", "Trailer", true, 1080)))
        assertEquals(false, isTrailer(TmdbVideo("abc", "Vimeo", "Trailer", true, 1080)))
        assertEquals(false, isTrailer(TmdbVideo("abc", null, "Trailer", true, 1080)))
    }

    @Test
    fun quotedTextMatchesLiterallyAndEveryStreamScoresTheSame() {
        val quoted = MappingFunction(2)("a.b (1080p)") as String
        assertEquals(true, Regex(quoted).matches("a.b (1080p)"))
        assertEquals(false, Regex(quoted).matches("aXb (1080p)"))
        assertEquals(0.5, MappingFunction(0)("any stream"))
    }
}
