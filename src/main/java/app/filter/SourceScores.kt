package app.filter

import java.util.Locale
import java.util.concurrent.ConcurrentHashMap

/**
 * Scores of source patterns: a base score per pattern and a learned score per pattern entry, added
 * when sources are sorted.
 */
object SourceScores {
    val baseScores = ConcurrentHashMap<SourcePatternKey, Int>()
    val learnedScores = ConcurrentHashMap<ScoreEntry, Int>()

    /**
     * The pattern of a source: its name and provider, languages (sorted, lower case), quality, the
     * host of its link and the link's path with digits and hex runs folded; null without a name or link.
     */
    fun matchKey(name: String?, provider: String?, languages: List<String>?, resolution: String?, link: String?): SourcePatternKey? {
        if (name.isNullOrBlank() || link.isNullOrBlank()) return null
        val uri = runCatching { java.net.URI(link.trim()) }.getOrNull()
        val shape = (uri?.path ?: link).replace(Regex("[0-9a-fA-F]{16,}"), "{h}").replace(Regex("\\d+"), "#")
        return SourcePatternKey(
            name.trim(),
            provider.orEmpty(),
            languages.orEmpty().map { it.lowercase(Locale.ROOT) }.sorted(),
            resolution.orEmpty().lowercase(Locale.ROOT),
            uri?.host.orEmpty(),
            shape,
        )
    }
}
