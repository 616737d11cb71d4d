/*
 * Checks the pure rules under live zapping. ZapController steps through its channel list and wraps
 * at both ends. NumberEntry builds a channel number from typed digits. EpgController.buildNowNext
 * picks the now, next and upcoming programmes from EPG rows around the current time.
 */
package app.player

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import app.di.ApplicationComponent
import com.renvalor.debridxtreamiptv.MainApplication
import com.renvalor.debridxtreamiptv.data.local.entity.EpgEntity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import repository.XtreamRepository

/** The rules the live screen's zapping and its now/next rest on. */
@RunWith(RobolectricTestRunner::class)
class LiveZapRulesTest {
    /**
     * Each channel's URL ends in its id; only the id matters to these tests.
     */
    private fun channel(id: String) = ZapChannel(id, "Ch $id", null, null, "http://h/live/u/p/$id.ts")

    @Test
    fun zapStepsInListOrderAndWrapsAtBothEnds() {
        val zap = ZapController()
        // With no state set, there is nothing to step to.
        assertNull(zap.step(1))
        zap.state.value = ZapState("1", "News", listOf(channel("a"), channel("b"), channel("c")), 0)
        // From c (index 2), step(1) wraps to a and step(-1) gives b. step therefore returns a
        // neighbour without moving the current index.
        zap.selectChannel(null, "c")
        assertEquals(2, zap.current.value!!.index)
        assertEquals("a", zap.step(1)!!.streamId)
        assertEquals("b", zap.step(-1)!!.streamId)
        zap.selectChannel(null, "a")
        assertEquals("c", zap.step(-1)!!.streamId)
        // A channel outside the list leaves the tuned one.
        zap.selectChannel(null, "x")
        assertEquals(0, zap.current.value!!.index)
        // channelAtNumber counts from 1: 2 is b, and 4 lies past the three channels.
        assertEquals("b", zap.channelAtNumber(2)!!.streamId)
        assertNull(zap.channelAtNumber(4))
    }

    @Test
    fun numberEntryDropsALeadingZeroAndRestartsAfterFourDigits() {
        val entry = NumberEntry()
        // A leading 0 is dropped and yields null. Typing 1 then 2 builds 12, and take() returns it
        // once and clears the entry.
        assertNull(entry.type(0))
        assertEquals(1, entry.type(1))
        assertEquals(12, entry.type(2))
        assertEquals(12, entry.take())
        assertNull(entry.take())
        listOf(1, 2, 3, 4).forEach { entry.type(it) }
        // After the four digits 1, 2, 3, 4, a fifth digit starts a new number: 5.
        assertEquals(5, entry.type(5))
    }

    @Test
    fun nowIsTheProgrammeOnAirElseTheFirstAndNextTheFirstToStartLater() {
        val app = ApplicationProvider.getApplicationContext<MainApplication>()
        val repository = (app.generatedComponent() as ApplicationComponent).xtreamRepositoryProvider.get() as XtreamRepository
        val epg = EpgController(repository, ApplicationProvider.getApplicationContext<Context>())
        val now = System.currentTimeMillis()
        // Builds a programme whose start and end are minutes from now; only the times and title
        // matter.
        fun show(title: String, fromMin: Int, toMin: Int) = EpgEntity(0, "c", now + fromMin * 60_000L, now + toMin * 60_000L, title, null, null, 0)
        // "On air" spans −30..30 min, so it is now. Next and upcoming are the later rows in order,
        // and "Before" has ended, so it is left out.
        val onAir = epg.buildNowNext("7", listOf(show("Before", -90, -30), show("On air", -30, 30), show("Later", 30, 60), show("Last", 60, 90)))
        assertEquals("On air", onAir.now!!.title)
        assertEquals("Later", onAir.next!!.title)
        assertEquals(listOf("Later", "Last"), onAir.upcoming.map { it.title })
        // With nothing on air, now falls back to the first row, Earlier, even though it has ended;
        // next is the first row to start later.
        val gap = epg.buildNowNext("7", listOf(show("Earlier", -90, -60), show("Tonight", 60, 120)))
        assertEquals("Earlier", gap.now!!.title)
        assertEquals("Tonight", gap.next!!.title)
    }
}
