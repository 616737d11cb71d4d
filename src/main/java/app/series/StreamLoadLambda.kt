package app.series

import app.sources.UnifiedSourceProvider

// Any kind fetches the sources of an episode (kind 0, a season page, is split out as StreamLoadLambda2)
class StreamLoadLambda(
    private val captured: Any?,
    private val season: Int,
    private val episode: Int,
    private val kind: Int
) {

    suspend operator fun invoke(): Any? = when (kind) {
        else -> {
            // The casts expect a UnifiedSourceProvider and three LazyProvider holders; any other
            // shape throws ClassCastException.
            val c = captured as SourceResults
            val provider = c.provider as UnifiedSourceProvider
            val idHolder = (c.first as LazyProvider)
            val titleHolder = (c.second as LazyProvider)
            val dateHolder = (c.third as LazyProvider)
            val primary   = idHolder.activity.seriesId
            val secondary = titleHolder.activity.seriesTitle
            // The shortened date is computed but not passed on
            dateHolder.activity.releaseDate?.take(4)
            // Only the id and title reach fetchSources; both trailing arguments are null.
            provider.fetchSources(primary, season, episode, secondary ?: "", null, null)
        }
    }

}
