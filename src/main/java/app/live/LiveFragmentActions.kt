/*
 * Dispatches one callback per kind value to members of a PlayerHolder, so one class can stand in
 * for several different listener lambdas. The argument is cast according to kind: a stream, a
 * position, a count, a query, a message or a Boolean. Most branches skip their work when a
 * collaborator is null, by returning early or through safe calls. The result is Unit in every
 * branch except kind 10, which answers a Boolean.
 */
package app.live

import androidx.lifecycle.lifecycleScope
import com.renvalor.debridxtreamiptv.data.model.XtreamStream
import kotlinx.coroutines.launch

/** Anonymous fragment callbacks — delegates to PlayerHolder. */
class LiveFragmentActions(
    private val fragment: PlayerHolder,
    private val kind: Int
) : (Any?) -> Any {
    override fun invoke(p1: Any?): Any {
        when (kind) {
            0 -> { val it = p1 as XtreamStream
                // With no channel player the stream is dropped and Unit is returned.
                val player = fragment.channelPlayer ?: return Unit
                player.playStream(it)
            }
            1 -> { val it = p1 as XtreamStream
                fragment.favoritesManager?.toggleFavorite(it)
            }
            2 -> { val position = p1 as Int
                // Kind 2 and the else branch both scroll the selector, but pass different second
                // arguments: 6 and 4.
                fragment.channelSelector?.scrollToPosition(position, 6)
            }
            3 -> { val count = p1 as Int
                val state = fragment.viewModel.uiState.value as LiveUiState
                val playback = fragment.searchController
                if (playback != null) {
                    // Map plus replaces an existing key, so the new favorites count overrides the
                    // stored one. For example, a count of 3 replaces whatever value favorites
                    // held.
                    val counts = state.categoryChannelCounts + ("favorites" to count)
                    playback.categoryAdapter?.updateCounts(counts)
                }
                // The channel list is re-rendered from the current state only while favorites is
                // the selected category.
                if (state.selectedCategoryId == "favorites") {
                    fragment.channelListRenderer?.render(state)
                }
            }
            4 -> { val query = p1 as String
                val playback = fragment.searchController ?: return Unit
                // The query is stored regardless of search state. The state is reapplied only
                // while search is active.
                playback.query = query
                if (playback.isSearchActive) {
                    // A pending UI state held by the fragment takes precedence over the view
                    // model's current value.
                    val state = playback.host.fragment.pendingUiState ?: (playback.viewModel.uiState.value as LiveUiState)
                    playback.applyState(state)
                }
            }
            5 -> {
                fragment.showError(p1 as String)
                return Unit
            }
            6 -> {
                fragment.showMessage(p1 as String, false)
                return Unit
            }
            7 -> { val it = p1 as XtreamStream
                fragment.favoritesManager?.toggleFavorite(it)
            }
            8 -> {
                fragment.viewModel.onAction(StreamClicked(p1 as XtreamStream))
                return Unit
            }
            9 -> { val it = p1 as XtreamStream
                val favorites = fragment.favoritesManager ?: return Unit
                // The launch uses the view lifecycle scope of the favorites manager's fragment, so
                // the coroutine is cancelled when that view is destroyed.
                val fragment = favorites.fragment.viewLifecycleOwner
                fragment.lifecycleScope.launch {
                    FavoriteStreamCoroutine(favorites, it, 0).run()
                }
            }
            10 -> { val channelId = p1 as String
                // Answers false when there is no favorites manager. Otherwise it answers whether
                // channelId is in favoriteIds.
                val favorites = fragment.favoritesManager ?: return false
                return favorites.favoriteIds.contains(channelId)
            }
            11 -> { val open = p1 as Boolean
                fragment.isPanelOpen = open
            }
            12 -> { val it = p1 as XtreamStream
                fragment.streamActionHandler?.onStreamSelected(it)
            }
            13 -> { val stream = p1 as XtreamStream
                val favorites = fragment.favoritesManager ?: return Unit
                val fragment = favorites.fragment.viewLifecycleOwner
                fragment.lifecycleScope.launch {
                    // Same launch as kind 9, except the coroutine is built with kind 1.
                    FavoriteStreamCoroutine(favorites, stream, 1).run()
                }
            }
            else -> { val position = p1 as Int
                fragment.channelSelector?.scrollToPosition(position, 4)
            }
        }
        return Unit
    }
}
