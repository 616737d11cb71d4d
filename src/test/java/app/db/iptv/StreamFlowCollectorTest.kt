/*
 * Drives the paging source over raw Room queries by hand, with Refresh, Append and Prepend loads
 * keyed by integer offsets. Page bounds come back through prevKey, nextKey and itemsAfter, and the
 * source turns invalid once the watched table changes. The same class pages VodEntity and
 * SeriesEntity rows, given the matching DAO and table name.
 */
package app.db.iptv

import androidx.paging.PagingSource.LoadParams
import androidx.paging.PagingSource.LoadResult
import androidx.room.Room
import androidx.room.RoomRawQuery
import androidx.test.core.app.ApplicationProvider
import com.renvalor.debridxtreamiptv.data.local.AppDatabase
import com.renvalor.debridxtreamiptv.data.local.entity.SeriesEntity
import com.renvalor.debridxtreamiptv.data.local.entity.VodEntity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.waitFor

/** The VOD/series paging source over the database: pages by offset, the query's own argument kept, invalid after a change. */
@RunWith(RobolectricTestRunner::class)
class StreamFlowCollectorTest {
    private val db = Room.inMemoryDatabaseBuilder(ApplicationProvider.getApplicationContext(), AppDatabase::class.java).build()

    @After
    fun close() = db.close()

    private fun movie(id: String, name: String, category: String) = VodEntity(
        id, name, null, null, null, null, null, category, listOf(category), "mp4", null, null, null, null, null, null,
        null, null, null, null, null, null, 1,
    )

    /**
     * The cast fails the test with ClassCastException if a load returned an error or invalid
     * result instead of a page.
     */
    @Suppress("UNCHECKED_CAST")
    private fun page(result: LoadResult<Int, Any>) = result as LoadResult.Page<Int, Any>

    @Test
    fun moviesOfACategoryComeInPagesAndAChangeInvalidatesTheSource() = runBlocking {
        val vod = db.getVodDao()
        vod.insertAll(listOf(movie("m1", "Alien", "1"), movie("m2", "Brazil", "1"), movie("m3", "Heat", "2"), movie("m4", "Casino", "1")))
        // The bound argument "1" keeps Heat (category 2) out, and ordering by name gives Alien,
        // Brazil, Casino.
        val query = RoomRawQuery("SELECT * FROM vod_v2 WHERE categoryId = ? ORDER BY name") { it.bindText(1, "1") }
        val source = StreamFlowCollector(query, vod, db, arrayOf("vod_v2"), 1)

        // Offset 0 with size 2 gives two rows, no previous page, next key 2, and one category-1
        // row left after.
        val first = page(source.load(LoadParams.Refresh(null, 2, false)))
        assertEquals(listOf("Alien", "Brazil"), first.data.map { (it as VodEntity).name })
        assertNull(first.prevKey)
        assertEquals(2, first.nextKey)
        assertEquals(1, first.itemsAfter)
        // From offset 2 only Casino remains, so there is no next key.
        val last = page(source.load(LoadParams.Append(2, 2, false)))
        assertEquals(listOf("Casino"), last.data.map { (it as VodEntity).name })
        assertNull(last.nextKey)
        // Prepend from key 1 with size 2 returns only the single row before offset 1, since
        // nothing lies below offset 0.
        assertEquals(listOf("Alien"), page(source.load(LoadParams.Prepend(1, 2, false))).data.map { (it as VodEntity).name })

        vod.insertAll(listOf(movie("m5", "Dune", "1")))
        // The change reaches the source asynchronously, so the flag is polled rather than read
        // once.
        waitFor { source.invalid }
    }

    @Test
    fun seriesPagesReadThroughTheSeriesQueries() = runBlocking {
        val series = db.getQueryDao()
        series.insertSeries(listOf(SeriesEntity("s1", "Dark", null, null, null, null, null, null, null, 4.5, "10", listOf("10"), listOf("b.jpg"), null, 1, 9)))
        val source = StreamFlowCollector(RoomRawQuery("SELECT * FROM series_v2"), series, db, arrayOf("series_v2"), 0)

        val only = page(source.load(LoadParams.Refresh(null, 20, false)))
        // The list-valued backdrop column reads back as the same one-element list.
        assertEquals(listOf(listOf("b.jpg")), only.data.map { (it as SeriesEntity).backdrop_path })
        // One row under a load size of 20 leaves nothing to append.
        assertNull(only.nextKey)
    }
}
