package app.model

/** The stream options of one category for an episode: the category's id and name, a title and its streams. */
data class CategoryGroup(
    val categoryId: String?,
    val categoryName: String,
    val title: String,
    val episodes: List<EpisodeItem>,
)
