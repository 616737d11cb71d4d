/*
 * Checks the key that ChannelNameCleaner.clean builds from a channel name. The key is lower case,
 * without country prefixes, quality or provider tags, accents or styled letters, and empty when
 * nothing else is left. The file also checks the bracketed region match of RegionCodePatterns.
 */
package app.player

import org.junit.Assert.assertEquals
import org.junit.Test

class ChannelNameCleanerTest {
    @Test
    fun cleanDropsCountryPrefixQualityAndProviderTags() {
        assertEquals("bbc one", ChannelNameCleaner.clean("UK: BBC One HD"))
        assertEquals("foxtel", ChannelNameCleaner.clean("AU| Foxtel HD"))
        assertEquals("sky sports 1", ChannelNameCleaner.clean("Sky Sports 1 FHD"))
        assertEquals("star gold", ChannelNameCleaner.clean("Star Gold (Airtel) 1080p"))
    }

    @Test
    fun cleanFoldsAccentsAndStyledLetters() {
        // Accents fold to plain letters, the hyphen becomes a space, and the styled ᴴᴰ is dropped
        // like HD.
        assertEquals("tele quebec", ChannelNameCleaner.clean("FR: Télé-Québec ᴴᴰ"))
    }

    @Test
    fun cleanGivesEmptyKeyForBlankOrTagOnlyNames() {
        assertEquals("", ChannelNameCleaner.clean("   "))
        assertEquals("", ChannelNameCleaner.clean("HD | 4K"))
    }

    @Test
    fun regionTagIsFoundWithItsBrackets() {
        val match = RegionCodePatterns.pattern.find("[FR] Le Film")!!
        assertEquals("FR", match.groupValues[1])
        // The match covers the brackets and the following space, so removing match.value leaves
        // the bare title.
        assertEquals("[FR] ", match.value)
    }
}
