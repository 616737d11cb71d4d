/*
 * Checks that PerformanceMonitor.logMemory rewrites only the memory fields of its shared metrics
 * state and leaves the seeded fields as they were.
 */
package app.focus

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PerformanceMonitorTest {
    @Test
    fun logMemoryReplacesOnlyTheMemoryFields() {
        PerformanceMonitor.state.value = PerformanceMetrics(3, 30, 10, 1, "load", 12, 0, 0, 0)
        PerformanceMonitor.logMemory("test")
        val m = PerformanceMonitor.state.value
        val max = (Runtime.getRuntime().maxMemory() / 1048576).toInt()
        // Max is the runtime's maxMemory in MiB, and the percentage uses integer division: for
        // example, 64 MiB of 512 gives 6400 / 512 = 12.
        assertEquals(PerformanceMetrics(3, 30, 10, 1, "load", 12, m.currentMemoryMB, max, m.currentMemoryMB * 100 / max), m)
        assertTrue(m.currentMemoryMB > 0)
    }
}
