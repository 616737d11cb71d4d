/*
 * Holds q0_2 values looked up by position, taken either from a list as given or from a w0_2 table.
 */
package app.proto

import androidx.datastore.preferences.protobuf.j1_2
import kk.q0_2
import kk.w0_2

class TypeTable {
    val types: List<q0_2>

    constructor(types: List<q0_2>) {
        this.types = types
    }

    constructor(table: w0_2) {
        var types = table.c
        // table.d is read only when bit 0x1 of table.b is set; otherwise table.c is kept as is.
        // Example: with d = 2 and three entries, only index 2 is rebuilt.
        if ((table.b and 0x1) == 0x1) {
            val firstNullable = table.d
            // Types from index firstNullable on are rebuilt as nullable
            types = types.mapIndexed { i, type ->
                if (i >= firstNullable) {
                    val builder = q0_2.r(type)
                    builder.d = builder.d or 2
                    builder.f = true
                    val nullableType = builder.h()
                    // A rebuilt value for which b() is false aborts construction with j1_2.
                    if (!nullableType.b()) throw j1_2()
                    nullableType
                } else {
                    type
                }
            }
        }
        this.types = types
    }

    fun getType(typeId: Int): q0_2 = types[typeId]
}
