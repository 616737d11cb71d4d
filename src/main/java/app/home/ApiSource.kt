package app.home

import app.db.iptv.SeriesQueries
import app.series2.SiblingListing

/**
 * The series lookups over the local tables that the series repositories share (the catalogue
 * queries and the episode queries): the listings of one series across the provider's categories.
 */
class ApiSource(
    val legacySeriesDao: SeriesQueries,
    val seriesDao: SeriesQueries,
) {
    /**
     * The catalogue's series that carry the same title as [primaryId] once language tags,
     * bracketed parts and quality words are set aside ("FR| Harbour Lights (4K)" and "Harbour
     * Lights" are siblings), the primary first; only the primary when it is alone or unknown.
     */
    suspend fun findSiblings(primaryId: String): List<SiblingListing> {
        val primary = seriesDao.getSeries(primaryId) ?: return listOf(SiblingListing(primaryId, null, emptyList()))
        val key = titleKey(primary.name)
        val others = if (key.isEmpty()) emptyList() else seriesDao.searchSeries(key.substringBefore(' '), null)
            .filter { it.seriesId != primaryId && titleKey(it.name) == key }
        return (listOf(primary) + others).map { s ->
            SiblingListing(s.seriesId, s.name, s.categoryIds.ifEmpty { listOfNotNull(s.categoryId) })
        }
    }

    companion object {
        private val tagPrefix = Regex("^\\s*[\\[(]?[A-Za-z]{2,3}[\\])]?\\s*[|:\\-]\\s*")
        private val bracketed = Regex("[\\[(][^\\])]*[\\])]")
        private val qualityWords = Regex("(?i)\\b(2160p|1080p|720p|4k|uhd|fhd|hd|sd|multi|vostfr)\\b")

        /** The comparable part of a series name: lower case, no tag prefix, brackets or quality words. */
        @JvmStatic
        fun titleKey(name: String?): String = (name ?: "").replace(tagPrefix, "").replace(bracketed, " ")
            .replace(qualityWords, " ").lowercase().replace(Regex("[^\\p{L}\\p{N}]+"), " ").trim()
    }
}
