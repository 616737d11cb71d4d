package app.common

import app.converters.Converters
import com.google.gson.reflect.TypeToken

/** The list <-> TEXT converter of the database's list columns (category_ids, backdrop_path). */
object CoroutineUtils {
    private val listType = object : TypeToken<List<String>>() {}.type

    /** A JSON array as written by [toText]; empty or unreadable text gives an empty list. */
    @JvmStatic
    fun parseList(text: String?): List<String> {
        if (text.isNullOrBlank()) return emptyList()
        return try {
            Converters.converter.fromJson<List<String>>(text, listType) ?: emptyList()
        } catch (e: com.google.gson.JsonSyntaxException) {
            emptyList()
        }
    }

    @JvmStatic
    fun toText(list: List<String>?): String = Converters.converter.toJson(list ?: emptyList<String>())
}
