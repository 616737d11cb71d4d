/*
 * Checks the rules for an episode's stream options. ApiSource.titleKey treats listings whose
 * titles differ only in extras such as a language prefix, year or quality as one series.
 * SeriesLabels.formatTitle picks a label from a tag in the category or title, and
 * episodeSource.buildGroups turns sibling listings into category groups of options. It also checks
 * EpisodeViewModel's filter chips and its need for a series_id.
 */
package app.series2

import androidx.lifecycle.SavedStateHandle
import androidx.test.core.app.ApplicationProvider
import app.cache3.EpisodeEntity2
import app.db.iptv.WatchedStateStore
import app.di.ApplicationComponent
import app.home.ApiSource
import app.series3.EpisodeViewModel
import app.series3.FilterCategory
import com.renvalor.debridxtreamiptv.MainApplication
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The rules of an episode's stream options: which listings are one series, their labels, groups and filters. */
@RunWith(RobolectricTestRunner::class)
class SeriesStreamOptionsTest {
    private val component = ApplicationProvider.getApplicationContext<MainApplication>().generatedComponent() as ApplicationComponent
    private val repository = component.seriesEpisodeRepositoryProvider.get() as SeriesEpisodeRepository

    @Test
    fun listingsAreSiblingsByTitleAndLabelledByTheirTag() {
        // The FR| prefix, the year and 4K are ignored by titleKey, while a changed word gives a
        // different key.
        assertEquals(ApiSource.titleKey("Harbour Lights"), ApiSource.titleKey("FR| Harbour Lights (2020) 4K"))
        assertNotEquals(ApiSource.titleKey("Harbour Lights"), ApiSource.titleKey("Harbour Nights"))
        // A tag before "|" or ":" in the category or the title becomes the label; with no tag the
        // label is Series.
        assertEquals("FR", SeriesLabels.formatTitle("FR | Crime", "Harbour Lights"))
        assertEquals("EN", SeriesLabels.formatTitle("Crime", "EN: Harbour Lights"))
        assertEquals("Series", SeriesLabels.formatTitle("Crime", "Harbour Lights"))
    }

    @Test
    fun eachListingGivesOneOptionAndAListingWithoutTheEpisodeIsLeftToResolve() = runBlocking {
        // Only listing a has an episode stored, e1 at season 1 episode 2, the same season and
        // episode later passed to buildGroups.
        repository.episodeDao.insertEpisodes(listOf(EpisodeEntity2("e1", "a", 1, 2, "Two", "mkv", null, null, null, null, null,
            null, null, null, null, null, null, null)))
        // Listings a and b are in category 7 and c is in category 8; the set passed last names 8.
        val groups = repository.episodeSource.buildGroups(listOf(SiblingListing("a", "Show 1080p", listOf("7")),
            SiblingListing("b", "Show (French)", listOf("7")), SiblingListing("c", "Show", listOf("8"))), 1, 2, setOf("8"))

        // the ordered category first, then by name; a category the catalogue lacks is named by its id
        assertEquals(listOf("Category 8", "Category 7"), groups.map { it.categoryName })
        val options = groups[1].episodes
        // Within Category 7, Show (French) sorts before Show 1080p by name.
        assertEquals(listOf("Show (French)", "Show 1080p"), options.map { it.name })
        assertEquals(listOf("FR"), options[0].languages.map { it.code })
        // Listing b has no stored episode, so its option gets a pending id built from the listing
        // and the category, with an empty URL. Listing a gets e1's id, 1080p read from its name,
        // and EN because its name has no language tag.
        assertEquals("pending:b:7" to "", options[0].streamId to options[0].playUrl)
        assertEquals("e1" to "1080p", options[1].streamId to options[1].resolution.label)
        assertEquals("EN", options[1].languages.single().code)
    }

    @Test
    fun aListingWithoutCategoriesIsOfferedUnderAllSeries() = runBlocking {
        val groups = repository.episodeSource.buildGroups(listOf(SiblingListing("d", "Show", emptyList())), 1, 2, emptySet())
        // With no category, the pending id ends in "other" and the group is All Series.
        assertEquals(listOf("All Series" to listOf("pending:d:other")), groups.map { g -> g.categoryName to g.episodes.map { it.streamId } })
    }

    @Test
    fun theFilterChipsStepThroughTheirOptionsAndASeriesIdIsRequired() {
        val store = component.watchedStateStoreProvider.get() as WatchedStateStore
        val viewModel = EpisodeViewModel(repository, repository.episodeDao, store, SavedStateHandle(mapOf("series_id" to "a")))
        // Each QUALITY step moves the quality filter on through 4K, 1080P, 720P and SD, and the
        // fifth step returns to All.
        val qualities = (1..5).map { viewModel.setFilterCategory(FilterCategory.QUALITY); viewModel.uiState.value.filters.quality }
        assertEquals(listOf("4K", "1080P", "720P", "SD", "All"), qualities)
        viewModel.setFilterCategory(FilterCategory.CONTAINER)
        // One CONTAINER step sets MP4 and leaves quality and language at All.
        assertEquals(listOf("All", "All", "MP4"), viewModel.uiState.value.filters.let { listOf(it.quality, it.language, it.container) })
        // Without series_id in the SavedStateHandle, the constructor throws IllegalStateException.
        assertThrows(IllegalStateException::class.java) { EpisodeViewModel(repository, repository.episodeDao, store, SavedStateHandle()) }
    }
}
