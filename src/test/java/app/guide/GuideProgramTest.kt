/*
 * Checks that a programme counts as on air from its start time inclusive up to its stop time
 * exclusive.
 */
package app.guide

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class GuideProgramTest {
    @Test
    fun onAirFromStartUntilJustBeforeStop() {
        val p = GuideProgram("News", null, 1_000L, 2_000L, GuideGenre.NEWS)
        assertTrue(p.isActiveAt(1_000L))
        assertTrue(p.isActiveAt(1_999L))
        assertFalse(p.isActiveAt(2_000L))
        assertFalse(p.isActiveAt(999L))
    }
}
