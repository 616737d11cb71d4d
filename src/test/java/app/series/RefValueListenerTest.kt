/*
 * Checks that RefValueListener, built with 1, the holder and 0, stores into the Ref holder only
 * what is bound at index 2. Each later bind at that index, null included, replaces the earlier
 * value.
 */
package app.series

import kotlin.jvm.internal.Ref
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class RefValueListenerTest {

    @Test
    fun onlyTheArgumentAtTheWatchedPositionIsCapturedAndTheLastBindWins() {
        val holder = Ref.ObjectRef<Any?>()
        val program = RefValueListener(1, holder, 0)
        program.bindString(1, "series_1")
        program.bindLong(3, 7L)
        assertNull(holder.element)
        program.bindString(2, "series_2")
        assertEquals("series_2", holder.element)
        program.bindLong(2, 42L)
        assertEquals(42L, holder.element)
        program.bindNull(2)
        assertNull(holder.element)
    }
}
