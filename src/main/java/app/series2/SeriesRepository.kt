/*
 * Turns sibling series listings into display-ready category groups of episode items. It looks up
 * cached episodes and category names in the injected stores and builds play URLs through the
 * adapter. buildGroups collects at most one item per source series in each category, derives
 * language tags from name keywords, and then orders the groups. An item with no cached episode
 * stays a pending stub, and resolveEntry rebuilds it as a playable entry once its episode is
 * known.
 */
package app.series2

import app.cache3.EpisodeEntity2
import app.data.query.EpisodeDao
import app.db.iptv.SeriesStore
import app.db.iptv.getCategoryById
import app.filter.AdjustmentFunctionAdapter
import app.home.ApiSource
import app.model.CategoryGroup
import app.model.EpisodeItem
import app.model.LanguageTag
import app.model.Resolution
import content.ContentRepository
import java.util.Locale

class SeriesRepository(
    val episodeDao: EpisodeDao,
    val categoryDao: SeriesStore,
    val apiClient: ApiSource,
    val streamDao: ContentRepository,
    val playUrlBuilder: AdjustmentFunctionAdapter
) {

    /**
     * Builds category groups from already-resolved sibling listings.
     */
    suspend fun buildGroups(
        siblings: List<SiblingListing>,
        fromMs:   Int,
        toMs:     Int,
        order:    Set<String>
    ): List<CategoryGroup> {
        // These three collections share the same keys and are filled together the first time a key
        // is seen. orderedKeys only records the first-seen order, which the final sort then
        // replaces.
        val orderedKeys  = mutableListOf<String>()
        val byCategory   = mutableMapOf<String, MutableList<EpisodeItem>>()
        val categoryMeta = mutableMapOf<String, Pair<String?, String>>()

        for (sib in siblings) {
            // The lookup runs once per sibling and may return null. In that case every item for
            // this sibling gets a pending id and an empty play URL.
            val cached = episodeDao.findEpisode(sib.seriesId, fromMs, toMs)
            // A sibling with no category ids is placed once under a null id, which becomes the key
            // "other" and the name "All Series".
            for (catId in sib.categoryIds.toList().ifEmpty { listOf(null) }) {
                val catName = resolveCategoryName(catId)
                val key     = catId ?: "other"
                if (key !in byCategory) { orderedKeys += key; categoryMeta[key] = Pair(catId, catName); byCategory[key] = mutableListOf() }

                val title = SeriesLabels.formatTitle(catName, sib.name)

                // Language codes come from keywords found in the lowercased name; the title is the fallback
                val haystack = (sib.name ?: cached?.title)?.lowercase(Locale.ROOT) ?: ""
                val codes = LinkedHashSet<String>()
                for ((code, keywords) in LanguageTag.keywordsByCode) {
                    if (keywords.any { haystack.contains(it, false) }) codes.add(code)
                }
                // When no keyword matches, the uppercased title becomes the code unless it is
                // blank, "SERIES" or "SRV", in which case "EN" is used instead.
                if (codes.isEmpty()) {
                    val fallback = title.uppercase(Locale.ROOT)
                        .takeUnless { it.isBlank() || it == "SERIES" || it == "SRV" }
                    codes.add(fallback ?: "EN")
                }
                val languages = codes.map { code ->
                    val upper = code.uppercase(Locale.ROOT)
                    // A code with no entry in the flag table gets a default flag.
                    LanguageTag(upper, LanguageTag.flagsByCode[upper] ?: "\ud83c\udf10")
                }

                // An uncached item gets an id such as "pending:42:other". Its quality is empty,
                // while a cached episode with no extension reports "MP4".
                val item = EpisodeItem(
                    streamId   = cached?.episodeId ?: "pending:${sib.seriesId}:$key",
                    playUrl    = cached?.let { playUrlBuilder.invoke(it.episodeId, it.containerExtension) as String } ?: "",
                    format     = cached?.containerExtension,
                    sourceSeriesId = sib.seriesId,
                    name       = sib.name ?: cached?.title ?: "Stream",
                    resolution = Resolution.fromName(sib.name ?: cached?.title),
                    quality    = cached?.let { (it.containerExtension ?: "mp4").uppercase(Locale.ROOT) } ?: "",
                    languages  = languages,
                    title      = title
                )
                val items = byCategory[key]!!
                // One entry per source series in each category
                if (items.none { it.sourceSeriesId == item.sourceSeriesId }) items.add(item)
            }
        }

        // Keys whose lowercase form is in order come first, and every group is then sorted
        // case-insensitively. For example, with order {"drama"}, the keys ["Zed", "Drama", "abc"]
        // come out as Drama, abc, Zed.
        return orderedKeys
            .sortedWith(compareByDescending<String> { k -> k.lowercase() in order }.thenBy { it.lowercase() })
            .mapNotNull { key ->
                val items = byCategory[key]?.sortedBy { it.name }.orEmpty()
                // Categories that end up with no items produce no group.
                if (items.isEmpty()) return@mapNotNull null
                val meta = categoryMeta[key] ?: Pair(null, "All Series")
                CategoryGroup(meta.first, meta.second, SeriesLabels.formatTitle(meta.second, items.first().name), items)
            }
    }

    /**
     * Resolves an [EpisodeItem] stub into a playable entry from the given
     * [EpisodeEntity2] and its play URL.
     */
    fun resolveEntry(item: EpisodeItem, episode: EpisodeEntity2): EpisodeItem =
        EpisodeItem(
            streamId   = episode.episodeId,
            playUrl    = playUrlBuilder.invoke(episode.episodeId, episode.containerExtension) as String,
            format     = episode.containerExtension,
            sourceSeriesId = item.sourceSeriesId,
            name  = item.name,
            resolution  = item.resolution,
            quality     = episode.containerExtension?.uppercase() ?: "MP4",
            languages   = item.languages,
            title    = item.title
        )

    /**
     * A missing id, an unknown category or a blank category name each yields a fallback name, so
     * this never returns blank text.
     */
    suspend fun resolveCategoryName(categoryId: String?): String {
        if (categoryId == null) return "All Series"
        val cat = categoryDao.getCategoryById(categoryId)
        return cat?.categoryName?.takeIf { it.isNotBlank() } ?: "Category $categoryId"
    }

}
