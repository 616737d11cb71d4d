package app.addons

import app.component.ComponentContainer
import app.remote.RemoteApi

class NamedRemoteCall(
    private val owner: ComponentContainer,
    private val name: String,
    private val variant: Int
) : suspend () -> Any? {
    override suspend fun invoke(): Any? {
        val api = owner.remote as RemoteApi
        ComponentContainer.prepare(owner)
        // Variant 0 uses fetchNamed and every other value uses fetchNamedFallback, both on page 1
        // with false.
        return when (variant) {
            0 -> api.fetchNamed("YOUR_API_KEY", name, 1, false)
            else -> api.fetchNamedFallback("YOUR_API_KEY", name, 1, false)
        }
    }
}
