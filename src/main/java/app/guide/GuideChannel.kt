package app.guide

import com.renvalor.debridxtreamiptv.data.model.XtreamStream

/**
 * A channel as rendered by the guide, joined from an [XtreamStream] plus its EPG programmes.
 */
data class GuideChannel(
    val streamId: String,
    val number: Int?,
    val name: String,
    val logoUrl: String?,
    val genre: GuideGenre,
    /** Quality label, or null when there is none. */
    val quality: String?,
    val isFavorite: Boolean,
    val stream: XtreamStream,
    val programs: List<GuideProgram>,
) {
    /**
     * The first programme airing at [timeMs], or null if there is none.
     */
    fun findProgram(timeMs: Long): GuideProgram? =
        programs.firstOrNull { it.isActiveAt(timeMs) }

    /** 1–2 letter monogram built from the channel name. */
    fun initials(): String {
        // Spaces, hyphens and underscores split words, e.g. "blue_news" gives "BN" and "news"
        // gives "NE".
        val parts = name.trim().split(" ", "-", "_").filter { it.isNotBlank() }
        return when {
            // A blank name has no parts, so it falls back to "?".
            parts.isEmpty() -> "?"
            parts.size == 1 -> parts[0].take(2).uppercase()
            else -> (parts[0].take(1) + parts[1].take(1)).uppercase()
        }
    }
}
