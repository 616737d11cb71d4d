/*
 * Checks the channel and category DAOs of an in-memory Room database. Channels are filtered by
 * category and cached time, and counted per category and stream type. Categories are filtered by
 * type.
 */
package app.db.iptv

import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.renvalor.debridxtreamiptv.data.local.AppDatabase
import com.renvalor.debridxtreamiptv.data.local.entity.CategoryEntity
import com.renvalor.debridxtreamiptv.data.local.entity.ChannelEntity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The channel store (SeriesStore, getChannelDao) and the category store (EpisodeStore, getCategoryDao). */
@RunWith(RobolectricTestRunner::class)
class SeriesStoreTest {
    /**
     * JUnit builds a new instance for each test, so every test gets a fresh in-memory database and
     * rows never leak between tests; close() releases it afterwards.
     */
    private val db = Room.inMemoryDatabaseBuilder(ApplicationProvider.getApplicationContext(), AppDatabase::class.java).build()

    @After
    fun close() = db.close()

    /**
     * Channels differ only in id, category and cachedAt, and stream type is always live, which is
     * what the count query below asks for.
     */
    private fun channel(id: String, category: String, cachedAt: Long) =
        ChannelEntity(id, "Ch $id", category, null, "epg$id", 0, streamType = "live", cachedAt = cachedAt)

    @Test
    fun cachedChannelsAndCategoriesAreReadByCategoryAndAge() = runBlocking {
        val channels = db.getChannelDao()
        // Rows: 1 is news at 100, 2 is news at 300, and 3 is sport at 300. Only 2 is news and
        // newer than 100.
        channels.insertAll(listOf(channel("1", "news", 100), channel("2", "news", 300), channel("3", "sport", 300)))
        // only rows cached strictly after the given time count as fresh
        @Suppress("UNCHECKED_CAST")
        val fresh = channels.getChannels("news", 100) as List<ChannelEntity>
        assertEquals(listOf("2"), fresh.map { it.streamId })
        // Channel 1 (cached at exactly 100) and channel 3 (sport) are excluded, leaving one.
        assertEquals(1, channels.countChannelsSince("news", "live", 100))
        // A category with no rows counts zero rather than failing.
        assertEquals(0, channels.countChannelsSince("music", "live", 0))

        val categories = db.getCategoryDao()
        // Both rows share id "news" and differ only in type, so the live query must return just
        // the live one.
        categories.insertAll(listOf(CategoryEntity("news", "News", "live", 5), CategoryEntity("news", "News", "vod", 5)))
        @Suppress("UNCHECKED_CAST")
        val live = categories.getCategories("live", 0) as List<CategoryEntity>
        assertEquals(listOf("live"), live.map { it.type })
    }
}
