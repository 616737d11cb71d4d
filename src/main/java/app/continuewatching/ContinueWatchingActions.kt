/*
 * Takes the repository from the host fragment's Hilt component and builds the stream URL from the
 * item's type, id and container extension. It then starts the player activity with the item's
 * title, poster and resume position.
 */
package app.continuewatching

import app.di.FragmentComponent
import app.navigation.FragmentHost
import app.player.PlaybackHelper
import com.renvalor.debridxtreamiptv.data.model.ContentType
import com.renvalor.debridxtreamiptv.data.model.ContinueWatchingItem
import dagger.hilt.internal.GeneratedComponentManager
import repository.XtreamRepository

/** What a screen ([host]) does with a Continue Watching entry. */
class ContinueWatchingActions(private val host: FragmentHost) {
    /** A movie or an episode plays on from its saved position, from the server. */
    fun open(item: ContinueWatchingItem) {
        val fragment = host.fragment
        // The fragment must be a Hilt-generated component manager whose component is a
        // FragmentComponent, or these casts throw.
        val repository = ((fragment as GeneratedComponentManager<*>).generatedComponent() as FragmentComponent)
            .singletonComponent.xtreamRepositoryProvider.get() as XtreamRepository
        // Any type other than MOVIE is played as a series stream.
        val type = if (item.contentType == ContentType.MOVIE) ContentType.MOVIE else ContentType.SERIES
        // Without a URL nothing opens.
        val url = repository.buildStreamUrl(type, item.contentId, item.containerExtension) ?: return
        fragment.startActivity(PlaybackHelper.buildPlayerIntent(context = fragment.requireContext(), streamUrl = url, streamTitle = item.title,
            startPosition = item.position.takeIf { it > 0 }, contentId = item.contentId, contentType = type, posterUrl = item.posterUrl))
    }
}
