/*
 * Checks that StringListAlias and StringAnyMapAlias expose generic types Gson can decode into: a
 * string list, and a string-keyed map that keeps a JSON null as a null value.
 */
package app.renvalor.util

import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Test

class TypeAliasTest {
    @Test
    fun aliasesCarryTheirTypeArgumentToGson() {
        val list: List<String> = Gson().fromJson("[\"a\",\"b\"]", StringListAlias().type)
        assertEquals(listOf("a", "b"), list)
        val map: Map<String, Any?> = Gson().fromJson("{\"k\":\"v\",\"n\":null}", StringAnyMapAlias().type)
        assertEquals(mapOf("k" to "v", "n" to null), map)
    }
}
