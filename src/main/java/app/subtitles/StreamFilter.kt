package app.subtitles

import com.renvalor.debridxtreamiptv.data.debrid.model.AddonStream
import java.security.KeyFactory
import java.security.Provider
import java.security.Signature
import java.util.Locale
import app.subtitles.n_2
import app.subtitles.p_2
import w2.a0_2
import wa.k_2
import app.sources.UnifiedSourceProvider

// variant 2 creates KeyFactory instances, any other value Signature instances
class StreamFilter(@JvmField val variant: Int) : n_2, a0_2, k_2 {
    override fun a(algorithm: String?, provider: Provider?): Any {
        return when (variant) {
            2 -> if (provider == null) {
                KeyFactory.getInstance(algorithm)
            } else {
                KeyFactory.getInstance(algorithm, provider)
            }
            else -> if (provider == null) {
                Signature.getInstance(algorithm)
            } else {
                Signature.getInstance(algorithm, provider)
            }
        }
    }

    /**
     * This factory supports no format, so c throws if it is called anyway.
     */
    override fun b(format: w1.o_2): Boolean {
        return false
    }

    override fun c(format: w1.o_2): p_2 {
        throw IllegalStateException("This SubtitleParser.Factory doesn't support any formats.")
    }

    override fun d() {
    }

    override fun e(format: w1.o_2): Int {
        return 1
    }

    override fun f() {
    }

    companion object {
        /**
         * Filters streams based on the normalized title and the year.
         * - If a year is provided, streams whose title holds years pass only when one of
         *   those years equals the target year.
         * - If a title is provided, streams whose title holds a year pass only when the
         *   normalized part before that year contains the normalized title or is contained in it.
         * - When no title or year is available, streams are returned as-is.
         */
        @JvmStatic
        fun filterStreams(title: String?, year: String?, streams: List<AddonStream>): List<AddonStream> {
            val normalizedTitle = normalizeTitle(title)
            // Only the first year match in year is used. A blank or unmatched year leaves
            // targetYear null, which turns off the year check.
            val targetYear = year?.takeIf { !it.isBlank() }?.let { UnifiedSourceProvider.yearPattern.find(it) }?.let { it.value.toIntOrNull() }
            if (normalizedTitle.isNullOrBlank() && targetYear == null) return streams
            return streams.filter { s ->
                val raw = s.title?.trim() ?: ""
                val yearMatchers = UnifiedSourceProvider.yearPattern.findAll(raw).toList()
                val parsedYears = yearMatchers.mapNotNull { m -> m.value.toIntOrNull() }
                val yearMatchesExpected = if (targetYear != null) {
                    // Streams without a year pass; otherwise the target year must be among them
                    parsedYears.isEmpty() || parsedYears.contains(targetYear)
                } else {
                    true
                }
                // The title is cut at the last occurrence of the target year. If that year is
                // absent, it is cut at the last year of any value, so words between two years
                // still count as title.
                val matcherForCut = yearMatchers.lastOrNull { m -> m.value.toIntOrNull() == targetYear } ?: yearMatchers.lastOrNull()
                val dRange = matcherForCut?.range
                // The cut stops before the year, so the year itself never reaches the comparison.
                val beforeYear = dRange?.let { raw.substring(0, it.first) }
                // normalizeTitle cuts again at the first year inside beforeYear, so only the text
                // before the earliest year is compared.
                val normalizedBeforeYear = normalizeTitle(beforeYear)
                val hasYear = parsedYears.isNotEmpty()
                // A stream is rejected on title only when both normalized strings are non-empty
                // and neither contains the other. Streams without a year never fail this check.
                val containsTitle = !normalizedTitle.isNullOrBlank() &&
                    hasYear && !normalizedBeforeYear.isNullOrBlank() &&
                    !normalizedBeforeYear.contains(normalizedTitle) &&
                    !normalizedTitle.contains(normalizedBeforeYear)
                val shouldCut = !yearMatchesExpected || containsTitle
                !shouldCut
            }
        }

        @JvmStatic
        fun normalizeTitle(raw: String?): String? {
            // Null for null or blank input, or when nothing remains after cleaning. Only a-z and
            // 0-9 survive, so "Spider-Man: No Way Home" becomes "spidermannowayhome", and
            // non-ASCII letters are dropped.
            if (raw.isNullOrBlank()) return null
            val withoutYear = UnifiedSourceProvider.yearPattern.find(raw)?.let { raw.substring(0, it.range.first) } ?: raw
            return withoutYear.lowercase(Locale.ROOT)
                .replace("[^a-z0-9]+".toRegex(), "")
                .takeIf { !it.isBlank() }
        }

        @JvmStatic
        fun nextInCycle(current: String?, options: List<String>): String {
            // A null or unknown current value gives the first option, and the last option wraps
            // back to the first. An empty list throws IndexOutOfBoundsException.
            val idx = options.indexOf(current).let { if (it < 0) 0 else (it + 1) % options.size }
            return options[idx]
        }
    }
}
