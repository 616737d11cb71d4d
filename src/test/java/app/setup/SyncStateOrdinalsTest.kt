package app.setup

import com.renvalor.debridxtreamiptv.data.model.SyncState
import org.junit.Assert.assertEquals
import org.junit.Test

class SyncStateOrdinalsTest {
    @Test
    fun mapsEachHandledStateToItsBranchAndTheRestToZero() {
        val map = SyncStateOrdinals.`$EnumSwitchMapping$0`
        assertEquals(1, map[SyncState.ERROR.ordinal])
        assertEquals(2, map[SyncState.SUCCESS.ordinal])
        assertEquals(3, map[SyncState.RUNNING.ordinal])
        assertEquals(0, map[SyncState.COMPLETED.ordinal])
    }
}
