package app.content

/** The debrid home's discover rows beside the trending ones; each [Spec.id] is also its see-all key. */
object DebridRows {
    data class Spec(
        val id: String,
        val title: String,
        val type: String,
        val originalLanguage: String? = null,
        val watchProviders: String? = null,
        val watchRegion: String = "US",
    )

    val rows = listOf(
        Spec("korean_movies", "Korean Movies", "movie", originalLanguage = "ko"),
        Spec("korean_series", "Korean Series", "series", originalLanguage = "ko"),
    )
}
