/*
 * Room tests on an in-memory AppDatabase of the series v2 core tables and the release_languages
 * table. Episodes are inserted out of order to show that season lookups return them by episode
 * number. A raw paged query is read through EpisodeReader, and deleting one series leaves another.
 * Release languages are inserted through the DAO's cache inside a write transaction and read back
 * with a SqlListQuery.
 */
package app.data.query

import androidx.room.Room
import androidx.room.util.performSuspending
import androidx.test.core.app.ApplicationProvider
import app.cache3.EpisodeEntity2
import app.cache3.SeriesEntity2
import androidx.room.RoomRawQuery
import app.db.iptv.EpisodeReader
import app.db.iptv.SqlListQuery
import app.languages.ReleaseLanguageEntity
import com.renvalor.debridxtreamiptv.data.local.AppDatabase
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The series v2 core (getSeriesDao, getEpisodeDao) and the release-language rows. */
@RunWith(RobolectricTestRunner::class)
class EpisodeDaoTest {
    /**
     * Each test instance builds its own in-memory database, closed after the test.
     */
    private val db = Room.inMemoryDatabaseBuilder(ApplicationProvider.getApplicationContext(), AppDatabase::class.java).build()

    @After
    fun close() = db.close()

    /**
     * Every episode belongs to series s1; only its id, season and number vary.
     */
    private fun episode(id: String, season: Int, number: Int) = EpisodeEntity2(
        id, "s1", season, number, "E$number", "mp4", "series", "1500", null, null, null, null, null, null, null, null, null, null,
    )

    @Test
    fun coreSeriesAndEpisodesAreStoredAndLookedUp() = runBlocking {
        val series = db.getSeriesDao()
        val episodes = db.getEpisodeDao()
        series.insertSeries(listOf(SeriesEntity2("s1", "Dark"), SeriesEntity2("s2", "Other")))
        // Inserted as e3, e1, e9, so the season queries below must sort by episode number to
        // return e1 before e3.
        episodes.insertEpisodes(listOf(episode("e3", 1, 3), episode("e1", 1, 1), episode("e9", 2, 1)))

        assertEquals("Dark", series.getSeriesById("s1")!!.name)
        assertEquals(listOf("e1", "e3"), series.getEpisodesForSeason("s1", 1).map { it.episodeId })
        assertEquals(listOf("e1", "e3"), episodes.episodesForSeason("s1", 1).map { it.episodeId })
        // Season 2 episode 1 is e9; season 3 has no episodes, so that lookup is null.
        assertEquals("e9", episodes.findEpisode("s1", 2, 1)!!.episodeId)
        assertNull(episodes.findEpisode("s1", 3, 1))
        // the paging reader maps the rows of a raw query over the same table
        val page = RoomRawQuery("SELECT * FROM episodes_v2_core WHERE series_id = ? ORDER BY season_number, episode_number LIMIT 2") {
            it.bindText(1, "s1")
        }
        @Suppress("UNCHECKED_CAST")
        val rows = performSuspending(db, true, false, EpisodeReader(page, 2)) as List<EpisodeEntity2>
        assertEquals(listOf("e1", "e3"), rows.map { it.episodeId })

        // Deleting s1 must leave s2 untouched.
        series.deleteSeries(listOf("s1"))
        assertNull(series.getSeriesById("s1"))
        assertEquals("Other", series.getSeriesById("s2")!!.name)
    }

    @Test
    fun releaseLanguagesAreStoredAndReadByHash() = runBlocking {
        val languages = db.getReleaseLanguageDao()
        // The flags false, true open a writable transaction for the insert made through
        // languages.cache.
        performSuspending(languages.source, false, true) { connection ->
            languages.cache.insert(connection, listOf(ReleaseLanguageEntity("h1", "en,fr", "probe", 1), ReleaseLanguageEntity("h2", "de", "probe", 2)))
        }
        @Suppress("UNCHECKED_CAST")
        val rows = performSuspending(languages.source, true, false, SqlListQuery("SELECT * FROM release_languages WHERE hash IN (?,?)", 1, listOf("h2", "h3"))) as List<ReleaseLanguageEntity>
        assertEquals(listOf("de"), rows.map { it.languages })
    }
}
