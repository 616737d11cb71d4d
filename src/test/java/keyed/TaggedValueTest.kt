package keyed

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test

class TaggedValueTest {
    @Test
    fun equalityAndHashFollowTheValueAlone() {
        val a = TaggedValue("key") { 1 }
        val b = TaggedValue("key") { 2 }
        assertEquals(a, b)
        assertEquals(a.hashCode(), b.hashCode())
        assertNotEquals(a, TaggedValue("other") { 1 })
    }
}
