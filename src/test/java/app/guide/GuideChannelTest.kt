/*
 * Checks GuideChannel's initials and findProgram on channels built with fixed fields and a chosen
 * name and programme list.
 */
package app.guide

import com.renvalor.debridxtreamiptv.data.model.XtreamStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class GuideChannelTest {
    private fun channel(name: String, programs: List<GuideProgram> = emptyList()) = GuideChannel(
        "1", 1, name, null, GuideGenre.GENERAL, null, false,
        XtreamStream(1, name, "live", "1", null, null, null, null, null, null, null, null, null, null), programs,
    )

    @Test
    fun initialsFromFirstTwoWordsOrFirstTwoLetters() {
        // Underscores, spaces and dashes split words, a single word gives its first two letters
        // upper-cased, and a blank name gives "?".
        assertEquals("BN", channel("blue_news").initials())
        assertEquals("NE", channel("news").initials())
        assertEquals("SO", channel("Sky - One HD").initials())
        assertEquals("?", channel("  ").initials())
    }

    @Test
    fun findProgramPicksTheOneOnAir() {
        val a = GuideProgram("A", null, 0, 100, GuideGenre.NEWS)
        val b = GuideProgram("B", null, 100, 200, GuideGenre.NEWS)
        val ch = channel("x", listOf(a, b))
        // Programmes are half-open: at 100, A has ended and B has begun, and at 200, B has ended
        // with nothing after it.
        assertEquals(b, ch.findProgram(100))
        assertNull(ch.findProgram(200))
    }
}
