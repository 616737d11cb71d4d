package app.series

import app.addons.SeasonPageCall
import app.sources.UnifiedSourceProvider
import app.ui.ComponentContainer
import app.utils.AppHelpers
import rl.m_2

// kind 0 loads a season page, any other kind fetches the sources of an episode
class StreamLoadLambda(
    private val captured: Any?,
    private val season: Int,
    private val episode: Int,
    private val kind: Int
) {

    suspend operator fun invoke(): Any? = when (kind) {
        0 -> AppHelpers.runCatchingSuspend(
            SeasonPageCall(season, episode, null, captured as ComponentContainer)
        )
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
            dateHolder.activity.releaseDate?.let { m_2.Y0(4, it) }
            // Only the id and title reach fetchSources; both trailing arguments are null.
            provider.fetchSources(primary, season, episode, secondary, null, null)
        }
    }

}
