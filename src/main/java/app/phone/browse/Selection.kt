/*
 * Holds the chosen quality and language filters and turns them into groups of search terms.
 */
package app.phone.browse

data class Selection(
    val quality: Set<String> = emptySet(),
    val languages: Set<String> = emptySet(),
) {
    fun activeCount(): Int = quality.size + languages.size

    /**
     * Uppercased title "Movie 1080p" with quality {FHD, HD} and languages {EN}: FHD is dropped
     * because "1080" already appears in the title, HD contributes ["720"], and the result is
     * [["720"], ["|EN|"]]. Empty groups are omitted, so no filters give [].
     */
    fun buildSearchTerms(titleForLangFilter: String?): List<List<String>> {
        val up = titleForLangFilter.orEmpty().uppercase()
        // Qualities whose aliases already appear in the title add no terms
        val qualityTerms: List<String>? = quality
            .filter { q ->
                val aliases = FilterController.QUALITY_ALIASES[q].orEmpty()
                aliases.none { up.contains(it) }
            }
            .flatMap { FilterController.QUALITY_ALIASES[it].orEmpty() }
            .takeIf { it.isNotEmpty() }
        val langExclusions: List<String> = languages.map { "|$it|" }
        return listOfNotNull(qualityTerms, langExclusions.takeIf { it.isNotEmpty() })
    }
}
