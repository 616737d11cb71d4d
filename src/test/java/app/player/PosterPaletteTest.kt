/*
 * Checks the helpers of PosterPalette. toTag takes the first word after a prefix, cut to four
 * letters, with "TV" when no word is left. resolutionLabel maps quality words, testing UHD and FHD
 * before HD. paletteFor gives the same colours for the same name.
 */
package app.player

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class PosterPaletteTest {
    @Test
    fun tagIsTheFirstWordAfterThePrefix() {
        assertEquals("BBC", PosterPalette.toTag("uk: BBC One"))
        // A longer first word is cut to four upper-case letters: CANA.
        assertEquals("CANA", PosterPalette.toTag("Canal+"))
        assertEquals("TV", PosterPalette.toTag("  "))
        assertEquals("TV", PosterPalette.toTag("FR: ---"))
    }

    @Test
    fun resolutionLabelChecksUhdAndFhdBeforeHd() {
        assertEquals("4K UHD", PosterPalette.resolutionLabel("uhd"))
        assertEquals("FHD", PosterPalette.resolutionLabel("1080p"))
        assertEquals("HD", PosterPalette.resolutionLabel("hd"))
        assertNull(PosterPalette.resolutionLabel("sd"))
        assertNull(PosterPalette.resolutionLabel(null))
    }

    @Test
    fun paletteIsStablePerName() {
        assertArrayEquals(PosterPalette.paletteFor("Sky News"), PosterPalette.paletteFor("Sky News"))
        // null and the empty string share one palette.
        assertArrayEquals(PosterPalette.paletteFor(null), PosterPalette.paletteFor(""))
    }
}
