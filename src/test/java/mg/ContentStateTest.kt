package mg

import org.junit.Assert.assertEquals
import org.junit.Test

class ContentStateTest {
    @Test
    fun statesPrintUnderTheirShortNames() {
        assertEquals("Content(items=[a, null], canLoadMore=true)", ContentLoaded(listOf("a", null), true).toString())
        assertEquals("Error(message=offline)", ErrorState("offline").toString())
    }
}
