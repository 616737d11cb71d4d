package app.model

/** One stream option of an episode in a category group. */
data class EpisodeItem(
    val streamId: String,
    val playUrl: String,
    val format: String?,
    val sourceSeriesId: String,
    val name: String,
    val resolution: Resolution,
    val quality: String,
    val languages: List<LanguageTag>,
    val title: String,
)
