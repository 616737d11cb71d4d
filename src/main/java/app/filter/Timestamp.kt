package app.filter

import java.util.Locale

/**
 * The audio language of a source, as its release name or the debrid service labels it; [ALL] and
 * [UNKNOWN] are the filter's "any" and "not stated", [MULTI] a release with several dubs.
 */
enum class Timestamp(val displayName: String, private vararg val codes: String) {
    ALL("All", "all"),
    UNKNOWN("Unknown"),
    MULTI("Multi", "multi", "dual", "multi audio", "dual audio"),
    ENGLISH("English", "en", "eng"),
    HINDI("Hindi", "hi", "hin"),
    GERMAN("German", "de", "ger", "deu", "deutsch"),
    FRENCH("French", "fr", "fre", "fra", "vf", "vff", "truefrench"),
    SPANISH("Spanish", "es", "spa", "esp", "castellano", "latino"),
    ITALIAN("Italian", "it", "ita"),
    PORTUGUESE("Portuguese", "pt", "por", "pt-br", "dublado"),
    RUSSIAN("Russian", "ru", "rus"),
    JAPANESE("Japanese", "ja", "jpn", "jap"),
    KOREAN("Korean", "ko", "kor"),
    CHINESE("Chinese", "zh", "chi", "zho", "mandarin"),
    ARABIC("Arabic", "ar", "ara"),
    TURKISH("Turkish", "tr", "tur"),
    POLISH("Polish", "pl", "pol"),
    DUTCH("Dutch", "nl", "dut", "nld"),
    TAMIL("Tamil", "ta", "tam"),
    TELUGU("Telugu", "te", "tel"),
    MALAYALAM("Malayalam", "ml", "mal"),
    KANNADA("Kannada", "kn", "kan"),
    BENGALI("Bengali", "bn", "ben");

    companion object {
        /** The language a code, name or tag stands for (case aside); [UNKNOWN] for anything else. */
        @JvmStatic
        fun parse(code: String?): Timestamp {
            val c = code?.trim()?.lowercase(Locale.ROOT).orEmpty()
            if (c.isEmpty()) return UNKNOWN
            return entries.firstOrNull { lang -> c == lang.displayName.lowercase(Locale.ROOT) || c in lang.codes } ?: UNKNOWN
        }
    }
}
