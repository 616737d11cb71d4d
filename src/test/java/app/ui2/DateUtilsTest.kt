/*
 * Checks DateUtils. pickDisplayDate prefers a stream date that is still in the future, formatted
 * as day, short month and year, then a non-blank external date, then the fallback. parseDate
 * returns null for unpadded or non-date text.
 */
package app.ui2

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class DateUtilsTest {
    @Test
    fun futureStreamDateWinsThenExternalThenFallback() {
        assertEquals("1 Feb 2999", DateUtils.pickDisplayDate("2020", "2999-02-01T10:00", "fb"))
        assertEquals("2020", DateUtils.pickDisplayDate("2020", "2001-02-01", "fb"))
        assertEquals("fb", DateUtils.pickDisplayDate(" ", null, "fb"))
    }

    @Test
    fun shortOrBadDatesParseToNull() {
        assertNull(DateUtils.parseDate("2024-1-1"))
        assertNull(DateUtils.parseDate("not a date"))
    }
}
