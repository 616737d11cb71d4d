package app.player

import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test

class ZapStateTest {
    @Test
    fun withIndexMovesOnlyTheIndexAndSharesTheChannels() {
        val channels = listOf(StreamItem(), StreamItem())
        val state = ZapState("7", "News", channels, 0)
        val moved = state.withIndex(1)
        assertEquals(ZapState("7", "News", channels, 1), moved)
        assertSame(channels, moved.channels)
        assertEquals(0, state.index)
    }
}
