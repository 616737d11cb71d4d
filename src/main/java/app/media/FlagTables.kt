package app.media

import com.debridxtream.tv.R

/**
 * Country flags of the live categories drawer: keywords of a category name and country codes
 * (the text before "|", e.g. "UK| NEWS") mapped to flag drawables, and keywords mapped to the
 * short code shown where no flag is known.
 */
object FlagTables {
    val flagKeywords: List<Pair<String, Int>> = listOf(
        "AMERICAN" to R.drawable.flag_us,
        "BRITISH" to R.drawable.flag_gb,
    )

    val flagsByCode: Map<String, Int> = mapOf(
        "US" to R.drawable.flag_us,
        "GB" to R.drawable.flag_gb,
    )

    val codeKeywords: List<Pair<String, String>> = listOf(
        "sport" to "SP",
        "news" to "NW",
        "movie" to "MV",
        "kids" to "KD",
    )
}
