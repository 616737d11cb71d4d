package app.series

import app.addons.SeasonPageCall
import app.ui.ComponentContainer
import app.utils.AppHelpers

// Split out of StreamLoadLambda (kind 0, a season page). Out of the build: app.addons.SeasonPageCall
// and app.utils.AppHelpers wait on classes no file declares (see the README's sources notes).
class StreamLoadLambda2(
    private val captured: Any?,
    private val season: Int,
    private val episode: Int,
    private val kind: Int
) {
    suspend operator fun invoke(): Any? = when (kind) {
        0 -> AppHelpers.runCatchingSuspend(
            SeasonPageCall(season, episode, null, captured as ComponentContainer)
        )
        else -> null
    }
}
