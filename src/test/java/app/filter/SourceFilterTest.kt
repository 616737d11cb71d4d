package app.filter

import org.junit.Assert.assertEquals
import org.junit.Test
import repository.CacheState
import repository.Stream

/** Filtering and ordering a title's sources as the source list shows them. */
class SourceFilterTest {
    private fun source(id: String, cache: CacheState, res: String, langs: List<String>?, size: Long? = null, seeders: Int? = null) =
        Stream(Stream.link(id, id, "https://dl.example/$id"), provider = "realdebrid", displayName = "Local",
            cacheState = cache, resolution = res, languages = langs, sizeBytes = size, score = seeders)

    private val sources = listOf(
        source("en-uncached", CacheState.UNCACHED, "1080p", listOf("en"), 2_000_000_000, seeders = 90),
        source("fr-cached", CacheState.VERIFIED_CACHED, "2160p", listOf("fr"), 15_000_000_000),
        source("multi-cached", CacheState.VERIFIED_CACHED, "1080p", listOf("en", "multi"), 3_000_000_000, seeders = 5),
        source("en-cached", CacheState.VERIFIED_CACHED, "1080p", listOf("en"), null, seeders = 40),
        source("unknown-pending", CacheState.PENDING, "720p", null, 800_000_000),
    )

    @Test
    fun sourcesAreFilteredThenRankedByLanguageCacheAndSeeders() {
        // first sort language French: French, then multi-language, then by cache state
        val sorted = SourceFilter.filterSources(sources, SourceFilterState(sortLanguage = "French"))
        assertEquals(listOf("fr-cached", "multi-cached", "en-cached", "unknown-pending", "en-uncached"), sorted.map { it.vod.stream_id })

        // 1080p under 5 GB (unknown sizes kept), English or multi, cached only; the dub ranks multi first
        val filtered = SourceFilter.filterSources(sources, SourceFilterState(cachedOnly = true, maxSizeBytes = 5L shl 30,
            preferredLanguage = "en", preferredQuality = "1080p"))
        assertEquals(listOf("multi-cached", "en-cached"), filtered.map { it.vod.stream_id })
        // sources alike in all else: the better seeded first
        val twins = listOf(source("few", CacheState.VERIFIED_CACHED, "1080p", listOf("en"), seeders = 3),
            source("many", CacheState.VERIFIED_CACHED, "1080p", listOf("en"), seeders = 70))
        assertEquals(listOf("many", "few"), SourceFilter.filterSources(twins, SourceFilterState()).map { it.vod.stream_id })
        assertEquals("Multi", SourceFilter.formatCode("MULTI"))
        assertEquals("Xx", SourceFilter.formatCode("xx"))
    }
}
