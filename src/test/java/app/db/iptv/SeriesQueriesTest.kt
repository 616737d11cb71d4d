/*
 * Room tests of the series query DAO and vod search on an in-memory database. A series is stored
 * with its seasons and episodes through runSeriesTransaction, and a second run must replace what
 * the first stored. Stored lists such as categoryIds and backdrop_path come back intact. The
 * watched flag and resume position are written with PlaybackStateUpdater in a write transaction. A
 * missing series loads as null with an empty episode list, and searches match a name fragment with
 * an optional category.
 */
package app.db.iptv

import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.renvalor.debridxtreamiptv.data.local.AppDatabase
import com.renvalor.debridxtreamiptv.data.local.entity.EpisodeEntity
import com.renvalor.debridxtreamiptv.data.local.entity.SeasonEntity
import com.renvalor.debridxtreamiptv.data.local.entity.SeriesEntity
import com.renvalor.debridxtreamiptv.data.local.entity.VodEntity
import com.renvalor.debridxtreamiptv.data.local.entity.toXtreamEpisodeInfo
import com.renvalor.debridxtreamiptv.data.local.entity.toXtreamSeasonInfo
import androidx.room.util.performSuspending
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SeriesQueriesTest {
    private val db = Room.inMemoryDatabaseBuilder(ApplicationProvider.getApplicationContext(), AppDatabase::class.java).build()
    private val series = db.getQueryDao()

    @After
    fun close() = db.close()

    /**
     * Each show lists its own category plus 'all' in categoryIds, and one backdrop image.
     */
    private fun show(id: String, name: String, category: String) = SeriesEntity(
        id, name, null, null, null, null, null, null, null, 4.5, category, listOf(category, "all"), listOf("b1.jpg"), null, 1, 9,
    )

    /**
     * Every episode belongs to s1; only id, season and number vary.
     */
    private fun episode(id: String, season: Int, number: Int) = EpisodeEntity(
        id, "s1", season, number, "E$number", "mkv", "series", null, null, null, null, null, null, null, null, null, null, null,
    )

    @Test
    fun seriesIsStoredWithItsSeasonsAndEpisodesAndLoaded() = runBlocking {
        series.insertSeries(listOf(show("s1", "Dark", "10")))
        // Seasons and episodes go in as one mixed list for the same series.
        series.runSeriesTransaction("s1", arrayListOf(
            SeasonEntity(seriesId = "s1", seasonNumber = 1, name = "One", overview = null, airDate = null, cover = null),
            episode("e1", 1, 1), episode("e2", 1, 2),
        ))
        // a re-sync replaces what was stored rather than adding to it
        series.runSeriesTransaction("s1", arrayListOf(
            SeasonEntity(seriesId = "s1", seasonNumber = 1, name = "One", overview = null, airDate = null, cover = null),
            SeasonEntity(seriesId = "s1", seasonNumber = 2, name = "Two", overview = null, airDate = null, cover = null),
            episode("e1", 1, 1), episode("e2", 1, 2), episode("e3", 2, 1),
        ))

        // Lists stored in the row come back whole and in their original order.
        val stored = series.getSeries("s1")!!
        assertEquals(listOf("10", "all"), stored.categoryIds)
        assertEquals(listOf("b1.jpg"), stored.backdrop_path)
        // loadSeriesDetails returns a pair of maps keyed by series id: seasons, then episodes.
        // After the second run there are seasons 1 and 2 and three distinct episodes, none
        // duplicated from the first run.
        val (seasons, episodes) = series.loadSeriesDetails(listOf("s1"))
        assertEquals(listOf(1, 2), seasons["s1"]!!.map { it.seasonNumber }.sorted())
        assertEquals(listOf("e1", "e2", "e3"), episodes["s1"]!!.map { it.episodeId }.sorted())
        // toXtreamSeasonInfo gives the season number as a string.
        assertEquals("2", seasons["s1"]!!.first { it.seasonNumber == 2 }.toXtreamSeasonInfo().season_number)
    }

    @Test
    fun thePlayerMarksAnEpisodeWatchedWithItsResumePosition() = runBlocking {
        // Episodes are stored without a series row having been inserted first.
        series.runSeriesTransaction("s1", arrayListOf(episode("e1", 1, 1), episode("e2", 1, 2)))
        // The flags false, true run a write in a transaction; e1 is marked watched with resume
        // position 5000, while 9000 is not asserted.
        performSuspending(db, false, true, PlaybackStateUpdater(true, "e1", 5000, 9000))
        val loaded = series.loadSeriesDetails(listOf("s1")).second["s1"]!!.associateBy { it.episodeId }
        val info = loaded.getValue("e1").toXtreamEpisodeInfo()
        assertEquals(true, info.isWatched)
        assertEquals(5000L, info.resumePosition)
        // e2 was not named in the update, so it stays unwatched.
        assertEquals(false, loaded.getValue("e2").isWatched)
    }

    @Test
    fun aMissingSeriesIsNull() = runBlocking {
        assertNull(series.getSeries("nope"))
        // For an unknown id the episode map still holds an entry, an empty list, rather than
        // lacking the key.
        assertEquals(emptyList<EpisodeEntity>(), series.loadSeriesDetails(listOf("nope")).second["nope"])
    }

    @Test
    fun catalogueSearchMatchesNameAndCategory() = runBlocking {
        series.insertSeries(listOf(show("s1", "Dark", "10"), show("s2", "Dark Matter", "20"), show("s3", "Light", "10")))
        // 'ark' matches inside names, so Dark and Dark Matter match but Light does not; a null
        // category searches every category.
        assertEquals(setOf("s1", "s2"), series.searchSeries("ark", null).map { it.seriesId }.toSet())
        // Category 10 narrows the same match to s1.
        assertEquals(listOf("s1"), series.searchSeries("ark", "10").map { it.seriesId })

        val vod = db.getVodDao()
        // Builds a movie with one category; only id, name and category vary.
        fun movie(id: String, name: String, category: String) = VodEntity(
            id, name, null, null, null, null, null, category, listOf(category), "mp4", null, null, null, null, null, null,
            null, null, null, null, null, null, 1,
        )
        vod.insertAll(listOf(movie("m1", "Alien", "1"), movie("m2", "Aliens", "2"), movie("m3", "Heat", "1")))
        @Suppress("UNCHECKED_CAST")
        val found = vod.searchVod("lien", "2") as List<VodEntity>
        assertEquals(listOf("m2"), found.map { it.streamId })
        // The stored categoryIds list round-trips as a single-element list.
        assertEquals(listOf("2"), found.single().categoryIds)
    }
}
