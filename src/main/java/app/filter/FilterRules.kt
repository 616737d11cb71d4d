package app.filter

import java.util.concurrent.ConcurrentHashMap

/**
 * Hints about streams the player gave up on: the link and the title each collect a penalty (the
 * link's larger), kept for the session.
 */
object FilterRules {
    data class StreamHint(val title: String?, val quality: String?, val year: String?, val language: String?, val reason: String)

    val penalties = ConcurrentHashMap<String, Int>()

    fun build(title: String?, quality: String?, year: String?, language: String?, reason: String) =
        StreamHint(title, quality, year, language, reason)

    fun apply(hint: StreamHint, linkPenalty: Int, titlePenalty: Int) {
        penalties.merge(hint.reason, linkPenalty, Int::plus)
        hint.title?.let { penalties.merge(it, titlePenalty, Int::plus) }
    }
}
