/*
 * Room tests of the EPG DAO on an in-memory database, each seeding the same programmes. bbc has
 * three back-to-back slots, 0–100, 100–200 and 200–300, cnn one from 50 to 150, and itv one that
 * no query names. They check the on-air rule at a boundary, range overlap and its ordering, and
 * expiry by end time. They also check one channel's current and next programme, and title search.
 */
package app.db.iptv

import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.renvalor.debridxtreamiptv.data.local.AppDatabase
import com.renvalor.debridxtreamiptv.data.local.entity.EpgEntity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EpgDao2Test {
    private val db = Room.inMemoryDatabaseBuilder(ApplicationProvider.getApplicationContext(), AppDatabase::class.java).build()
    private val epg = db.getEpgDao()

    @After
    fun close() = db.close()

    /**
     * Only channel, times and title vary; the other fields are fixed so they can't affect the
     * queries.
     */
    private fun program(channel: String, start: Long, stop: Long, title: String) =
        EpgEntity(channelId = channel, start = start, stop = stop, title = title, description = null, category = null, cachedAt = 1)

    private fun seed() = runBlocking {
        epg.insertAll(listOf(
            program("bbc", 0, 100, "Early"), program("bbc", 100, 200, "Middle"), program("bbc", 200, 300, "Late"),
            program("cnn", 50, 150, "Other"), program("itv", 100, 200, "Unasked"),
        ))
    }

    @Test
    fun currentProgrammeIsTheOneOnAir() = runBlocking {
        seed()
        // a programme starting exactly now is on air; one ending now is not
        assertEquals(setOf("Middle", "Other"), epg.getCurrentPrograms(listOf("bbc", "cnn"), 100).map { it.title }.toSet())
        // An unknown channel gives an empty list, not null.
        assertEquals(emptyList<EpgEntity>(), epg.getCurrentPrograms(listOf("none"), 100))
    }

    @Test
    fun rangeGivesOverlappingProgrammesByChannelThenStart() = runBlocking {
        seed()
        // Range 120–250: bbc's Middle (100–200) and Late (200–300) overlap it, Early ends at 100
        // and does not; cnn's Other (50–150) overlaps. Results come grouped by channel, then by
        // start.
        assertEquals(listOf("Middle", "Late", "Other"), epg.getProgramsInRange(listOf("bbc", "cnn"), 120, 250).map { it.title })
    }

    @Test
    fun expiryRemovesProgrammesThatEnded() = runBlocking {
        seed()
        // Early (stop 100) is removed, while Middle, which stops exactly at 200, is kept.
        epg.deleteExpired(200)
        assertEquals(listOf("Middle", "Late"), epg.getProgramsInRange(listOf("bbc"), 0, 1000).map { it.title })
    }

    @Test
    fun currentAndNextProgrammeOfOneChannel() = runBlocking {
        seed()
        assertEquals("Middle", epg.getCurrentProgram("bbc", 150)!!.title)
        assertEquals("Late", epg.getNextProgram("bbc", 150)!!.title)
        // At 250 Late is on air and bbc has nothing after it, so next is null.
        assertEquals(null, epg.getNextProgram("bbc", 250))
        // Among the seeded titles only Late contains 'at'.
        assertEquals(listOf("Late"), epg.searchPrograms("at", 250).map { it.title })
    }
}
