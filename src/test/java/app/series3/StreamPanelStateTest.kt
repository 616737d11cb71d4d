/*
 * Verifies how StreamPanelState derives filteredGroups from allGroups and its StreamFilters of
 * resolution, language and format. With no filters set, the very same list instance comes back.
 * Otherwise each group keeps only the episodes that match every filter, case is ignored, and a
 * group left with no episodes is removed from the result.
 */
package app.series3

import app.model.CategoryGroup
import app.model.EpisodeItem
import app.model.LanguageTag
import app.model.Resolution
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test

class StreamPanelStateTest {
    /**
     * Builds an episode whose id is reused in its URL and names; across the fixtures only the id,
     * resolution, format and language codes vary.
     */
    private fun option(id: String, res: Resolution, format: String, vararg langs: String) =
        EpisodeItem(id, "http://127.0.0.1/series/u/p/$id.$format", format, "s$id", "Show $id", res, format.uppercase(),
            langs.map { LanguageTag(it, "") }, "Show")

    private val english = CategoryGroup("1", "English", "English · Show", listOf(
        option("1", Resolution.FHD, "mkv", "EN"), option("2", Resolution.HD, "mp4", "EN")))
    private val french = CategoryGroup("2", "French", "French · Show", listOf(
        option("3", Resolution.FHD, "mp4", "FR", "EN")))

    @Test
    fun filtersNarrowEachGroupIgnoringCaseAndDropGroupsLeftEmpty() {
        val state = StreamPanelState(allGroups = listOf(english, french))
        assertSame(state.allGroups, state.filteredGroups)

        // 1080P matches the FHD options in both groups (ids 1 and 3) and drops the HD one, so
        // English keeps one episode and French keeps its only one.
        val fullHd = state.copy(filters = StreamFilters("1080P", "All", "All")).filteredGroups
        assertEquals(listOf("1", "3"), fullHd.flatMap { g -> g.episodes.map { it.streamId } })

        // Lowercase fr matches the FR tag. No English option carries FR, so that whole group
        // vanishes and the French group comes back unchanged.
        val frenchOnly = state.copy(filters = StreamFilters("All", "fr", "All")).filteredGroups
        assertEquals(listOf(french), frenchOnly)

        // Only option 2 meets all three filters, so the result is a copy of the English group
        // holding just that episode, and French is dropped.
        val hdMp4English = state.copy(filters = StreamFilters("720p", "EN", "MP4")).filteredGroups
        assertEquals(listOf(english.copy(episodes = listOf(english.episodes[1]))), hdMp4English)

        // No option is 4K, so every group empties and the result is an empty list rather than
        // groups with no episodes.
        assertEquals(emptyList<CategoryGroup>(), state.copy(filters = StreamFilters("4K", "All", "All")).filteredGroups)
    }
}
