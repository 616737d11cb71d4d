/*
 * Room tests of the favourite DAO on an in-memory database. They cover adding favourites of two
 * types, finding and removing them by stream id, and observing one type newest first. They also
 * check that removing an id that isn't stored changes nothing.
 */
package app.db.iptv

import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.renvalor.debridxtreamiptv.data.local.AppDatabase
import com.renvalor.debridxtreamiptv.data.local.entity.FavoriteEntity
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FavoriteStoreImplTest {
    private val db = Room.inMemoryDatabaseBuilder(ApplicationProvider.getApplicationContext(), AppDatabase::class.java).build()
    private val favorites = db.getFavoriteDao()

    @After
    fun close() = db.close()

    @Test
    fun favouritesAreAddedFoundAndRemoved() = runBlocking {
        // The addedAt values 1, 2 and 3 fix the order that observeFavorites is checked against.
        favorites.insertFavorite(FavoriteEntity(streamId = "10", type = "live", name = "News", addedAt = 1))
        favorites.insertFavorite(FavoriteEntity(streamId = "20", type = "vod", name = "Film", addedAt = 2))
        favorites.insertFavorite(FavoriteEntity(streamId = "11", type = "live", name = "Sport", addedAt = 3))
        assertTrue(favorites.findFavorite("10"))
        // newest first, one type only
        assertEquals(listOf("11", "10"), favorites.observeFavorites("live").first().map { it.streamId })

        favorites.removeFavorite("10")
        assertFalse(favorites.findFavorite("10"))
        // getAll spans every type; after removing 10, the test expects 11 and then 20.
        assertEquals(listOf("11", "20"), favorites.getAll().map { it.streamId })
    }

    @Test
    fun aMissingFavouriteIsNotFoundAndRemovingItChangesNothing() = runBlocking {
        // No addedAt is given, so the entity's default value is used.
        favorites.insertFavorite(FavoriteEntity(streamId = "1", type = "series", name = "Show"))
        assertFalse(favorites.findFavorite("2"))
        // Removing an absent id must not throw and must leave the one stored row.
        favorites.removeFavorite("2")
        assertEquals(1, favorites.getAll().size)
    }
}
