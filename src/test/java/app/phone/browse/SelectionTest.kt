/*
 * Checks how Selection turns chosen qualities and languages into search-term groups, leaving out
 * quality words that the category name already holds.
 */
package app.phone.browse

import org.junit.Assert.assertEquals
import org.junit.Test

/** The filter sheet's selection as the grid's terms. */
class SelectionTest {
    @Test
    fun qualitiesTheCategoryNameAlreadyHoldsAddNoTermsAndLanguagesAreTheirTags() {
        val selection = Selection(quality = setOf("4K", "HD"), languages = setOf("EN"))
        assertEquals(listOf(listOf("720"), listOf("|EN|")), selection.buildSearchTerms("UHD Movies"))
        // With "UHD Movies", 4K adds nothing and only HD's "720" remains; with a null name, both
        // qualities expand into one group.
        assertEquals(listOf(listOf("2160", "4K", "UHD", "720"), listOf("|EN|")), selection.buildSearchTerms(null))
        assertEquals(emptyList<List<String>>(), Selection(quality = setOf("4K")).buildSearchTerms("4K"))
    }
}
