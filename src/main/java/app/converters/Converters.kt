package app.converters

import com.google.gson.Gson

/** The Gson the database's list columns are written and read with. */
object Converters {
    @JvmField
    val converter: Gson = Gson()
}
