/*
 * Checks whether date strings lie in the future and picks which date to show. parseDate reads only
 * the first ten characters in yyyy-MM-dd form. isFuture and pickDisplayDate compare that result
 * with the current clock. A future stream date is shown as "d MMM yyyy"; otherwise the external
 * date is used, or the fallback if the external date is null or blank.
 */
package app.ui2

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object DateUtils {
    private val isoFormat: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
    private val displayFormat: SimpleDateFormat = SimpleDateFormat("d MMM yyyy", Locale.US)

    fun parseDate(raw: String?): Date? {
        val trimmed = raw?.trim() ?: ""
        // Null or shorter input yields null, and a longer timestamp keeps only its date part.
        // Unparseable text also yields null instead of throwing.
        if (trimmed.length < 10) return null
        return runCatching { isoFormat.parse(trimmed.substring(0, 10)) }.getOrNull()
    }

    fun isFuture(raw: String?): Boolean {
        val parsed = parseDate(raw) ?: return false
        return parsed.time > System.currentTimeMillis()
    }

    fun pickDisplayDate(externalDate: String?, streamDate: String?, fallback: String?): String? {
        val streamParsed = parseDate(streamDate)
        if (streamParsed != null && streamParsed.time > System.currentTimeMillis()) {
            return displayFormat.format(streamParsed)
        }
        return externalDate?.takeIf { !it.isBlank() } ?: fallback
    }
}
