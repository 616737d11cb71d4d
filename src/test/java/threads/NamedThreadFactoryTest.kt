package threads

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class NamedThreadFactoryTest {
    @Test
    fun threadsTakeTheNameAndDaemonFlag() {
        var ran = false
        val thread = NamedThreadFactory("epg-worker", true).newThread { ran = true }
        assertEquals("epg-worker", thread.name)
        assertTrue(thread.isDaemon)
        thread.start(); thread.join()
        assertTrue(ran)
    }
}
