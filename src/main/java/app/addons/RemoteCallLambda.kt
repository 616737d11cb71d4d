package app.addons

import app.component.ComponentContainer
import app.remote.RemoteApi

class RemoteCallLambda(
    private val owner: ComponentContainer,
    private val variant: Int
) : suspend () -> Any? {
    override suspend fun invoke(): Any? {
        val api = owner.remote as RemoteApi
        ComponentContainer.prepare(owner)
        // Variants 0, 1 and 2 each pick a single call; any other value falls through to fetchAll.
        return when (variant) {
            0 -> api.fetchEpisodes("YOUR_API_KEY")
            1 -> api.fetchPage("YOUR_API_KEY", 1)
            2 -> api.fetchSeasonPage("YOUR_API_KEY", 1)
            else -> api.fetchAll("YOUR_API_KEY")
        }
    }
}
