package app.model

/** A language of a stream option: its upper-case code and flag. */
data class LanguageTag(val code: String, val flag: String) {
    companion object {
        /** Words in a lower-cased release or category name that tell its language, by code, in this order. */
        val keywordsByCode: Map<String, List<String>> = linkedMapOf(
            "EN" to listOf("english", "|en|", "[en]", "(en)"),
            "FR" to listOf("french", "français", "francais", "|fr|", "[fr]", "(fr)", "vostfr"),
            "DE" to listOf("german", "deutsch", "|de|", "[de]", "(de)"),
            "ES" to listOf("spanish", "español", "espanol", "castellano", "latino", "|es|", "[es]", "(es)"),
            "IT" to listOf("italian", "italiano", "|it|", "[it]", "(it)"),
            "PT" to listOf("portuguese", "português", "portugues", "|pt|", "[pt]", "(pt)"),
            "NL" to listOf("dutch", "nederlands", "|nl|", "[nl]", "(nl)"),
            "PL" to listOf("polish", "polski", "|pl|", "[pl]", "(pl)"),
            "TR" to listOf("turkish", "türkçe", "|tr|", "[tr]", "(tr)"),
            "AR" to listOf("arabic", "|ar|", "[ar]", "(ar)"),
            "RU" to listOf("russian", "|ru|", "[ru]", "(ru)"),
            "HI" to listOf("hindi", "|hi|", "[hi]", "(hi)"),
        )

        /** Flag shown for a code; codes not listed show a globe. */
        val flagsByCode: Map<String, String> = mapOf(
            "EN" to "🇬🇧", "FR" to "🇫🇷", "DE" to "🇩🇪", "ES" to "🇪🇸", "IT" to "🇮🇹", "PT" to "🇵🇹",
            "NL" to "🇳🇱", "PL" to "🇵🇱", "TR" to "🇹🇷", "AR" to "🇸🇦", "RU" to "🇷🇺", "HI" to "🇮🇳",
        )
    }
}
