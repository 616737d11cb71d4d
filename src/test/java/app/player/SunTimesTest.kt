/*
 * Checks SunTimes.computeSunEvent for a latitude, longitude and instant. State is 0 between
 * sunrise and sunset and 1 outside that window, and an event that does not happen at polar
 * latitudes is reported as -1.
 */
package app.player

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class SunTimesTest {
    private val noon = 1718971200000L // 2024-06-21 12:00 UTC

    @Test
    fun dayBetweenSunriseAndSunsetNightOutside() {
        val sun = SunTimes()
        sun.computeSunEvent(51.5, 0.0, noon)
        assertEquals(0, sun.state)
        // At 51.5° north and longitude 0, sunrise must fall 7 to 10 hours before noon and sunset 8
        // to 10 hours after, ranges wide enough for the calculation's precision.
        assertTrue(sun.riseMillis in (noon - 10 * 3_600_000L)..(noon - 7 * 3_600_000L))
        assertTrue(sun.setMillis in (noon + 8 * 3_600_000L)..(noon + 10 * 3_600_000L))
        // Twelve hours before noon is outside the daylight window, so the state turns to 1.
        sun.computeSunEvent(51.5, 0.0, noon - 12 * 3_600_000L)
        assertEquals(1, sun.state)
    }

    @Test
    fun polarDayAndPolarNightHaveNoEvents() {
        val sun = SunTimes()
        sun.computeSunEvent(80.0, 0.0, noon)
        assertEquals(0, sun.state)
        assertEquals(-1L, sun.setMillis)
        sun.computeSunEvent(-80.0, 0.0, noon)
        assertEquals(1, sun.state)
        assertEquals(-1L, sun.riseMillis)
    }
}
