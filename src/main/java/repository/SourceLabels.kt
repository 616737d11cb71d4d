/*
 * Builds short labels for VOD sources and reduces strings to comparison keys.
 */
package repository

import com.renvalor.debridxtreamiptv.data.model.XtreamCategory
import com.renvalor.debridxtreamiptv.data.model.XtreamVodInfo
import java.util.Locale

internal object SourceLabels {
    private val nonAlphanumeric = Regex("[^a-z0-9]")
    /**
     * Matches years 1900 to 2099 anywhere in the text; parseYear takes the first match.
     */
    private val yearPattern = Regex("(19|20)\\d{2}")
    /**
     * Joins the category name, upper-cased extension and year, e.g. "Movies • MKV • 2019"; with no
     * parts it falls back to the name, then "Source".
     */
    fun buildSourceLabel(category: XtreamCategory?, info: XtreamVodInfo): String {
        val parts = mutableListOf<String>()
        category?.category_name?.takeIf { !it.isBlank() }?.let { parts.add(it.trim().toString()) }
        info.container_extension?.takeIf { !it.isBlank() }?.let {
            parts.add(it.uppercase(Locale.US))
        }
        parseYear(info.releaseDate)?.let { parts.add(it.toString()) }
        return parts.joinToString(" \u2022 ").ifBlank { info.name ?: "Source" }
    }

    fun parseYear(releaseDate: String?): Int? {
        if (releaseDate.isNullOrBlank()) return null
        val match = yearPattern.find(releaseDate)
        return match?.value?.toIntOrNull()
    }

    /**
     * Lowercases, then drops anything outside a-z and 0-9, so "The Matrix (1999)" becomes
     * "thematrix1999"; null if nothing remains.
     */
    fun normalizeKey(value: String?): String? {
        if (value.isNullOrBlank()) return null
        val trimmed = value.lowercase(Locale.US)
            .replace(nonAlphanumeric, "")
        return trimmed.takeIf { it.isNotEmpty() }
    }
}
