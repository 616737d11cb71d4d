package navigation

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test

class IndexedListTest {
    @Test
    fun holdsACopyAndComparesByItemsAlone() {
        val source = arrayListOf<Any?>("a", "b")
        val list = IndexedList(0, source)
        source.add("c")
        assertEquals(listOf("a", "b"), list.items)
        assertEquals(IndexedList(5, arrayListOf<Any?>("a", "b")), list)
        assertEquals(IndexedList(5, arrayListOf<Any?>("a", "b")).hashCode(), list.hashCode())
        assertNotEquals(IndexedList(0, arrayListOf<Any?>("a")), list)
        assertEquals("{ [a, b] }", list.toString())
    }
}
