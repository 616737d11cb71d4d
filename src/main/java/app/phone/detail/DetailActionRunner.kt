/*
 * Runs one detail-screen action picked by the index given at construction, reading the fragment's
 * current state each time it is invoked rather than copying it beforehand. Index 0 builds a movie
 * stream URL from the arguments and saved credentials, shows the opening overlay and starts the
 * player. Indexes 1 and 2 hand off to the view model and the back stack, 3 and 4 run the suspend
 * toggles on the view lifecycle scope, and any other index opens the trailer.
 */
package app.phone.detail

import android.content.res.Configuration
import android.view.ContextThemeWrapper
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import app.player.PlaybackHelper
import app.settings2.CredentialsPrefs
import com.debridxtream.tv.R
import com.renvalor.debridxtreamiptv.data.model.ContentType
import com.renvalor.debridxtreamiptv.ui.trailer.TrailerActivity
import kotlinx.coroutines.launch

class DetailActionRunner(private val fragment: DetailFragment, private val index: Int) : () -> Unit {
    override fun invoke() {
        when (index) {
            0 -> {
                // Play the server-named stream: the full direct URL when given,
                // otherwise built from the credentials and the container extension.
                val vod = fragment.streamId ?: return
                val prefs = CredentialsPrefs(fragment.requireContext())
                val server = prefs.getUrl()
                val user = prefs.getUsername()
                val pass = prefs.getPassword()
                // If any credential is missing the action ends silently, before the overlay is
                // added or any activity starts.
                if (server.isNullOrBlank() || user.isNullOrBlank() || pass.isNullOrBlank()) return
                // Only a value starting with "http" counts as direct, which also admits https;
                // anything else falls back to the built URL.
                val exact = fragment.arguments?.getString("directSource")?.takeIf { it.startsWith("http") }
                val base = server.trimEnd('/')
                // Example: " video.MKV " trims to "video.MKV" and gives "MKV"; "mkv" with no dot
                // stays "mkv"; a null, blank or dot-ending value gives "mp4".
                val ext = fragment.arguments?.getString("containerExtension")?.trim()
                    ?.substringAfterLast('.')?.takeIf { it.isNotBlank() } ?: "mp4"
                val url = exact ?: "$base/movie/$user/$pass/$vod.$ext"
                // Add the "starting playback" overlay once.
                val root = fragment.view as? ViewGroup
                // The id lookup stops repeated taps from stacking overlays; nothing here removes
                // the overlay once it is added.
                if (root != null && root.findViewById<View>(R.id.phone_opening_overlay) == null) {
                    // Inflate in a themed context that carries the current font scale.
                    val inflater = fragment.layoutInflater
                    val context = fragment.requireContext()
                    val fontScale = context.resources.configuration.fontScale
                    val configuration = Configuration()
                    configuration.fontScale = fontScale
                    root.addView(
                        inflater
                            .cloneInContext(
                                ContextThemeWrapper(
                                    context.createConfigurationContext(configuration),
                                    R.style.AppTheme,
                                ),
                            )
                            .inflate(R.layout.view_phone_opening, root, false),
                    )
                }
                fragment.startActivity(
                    PlaybackHelper.buildPlayerIntent(
                        context = fragment.requireContext(),
                        streamUrl = url,
                        streamTitle = fragment.title,
                        contentId = vod,
                        contentType = ContentType.MOVIE,
                        posterUrl = fragment.uiState.posterUrl,
                        backdropUrl = fragment.uiState.backdropUrl,
                        startPosition = fragment.uiState.playback?.positionMs ?: 0L,
                    )
                )
            }
            1 -> fragment.viewModel.value.load(fragment.title, fragment.year, fragment.trailerUrl)
            2 -> fragment.parentFragmentManager.popBackStack()
            // The toggles run in the view lifecycle scope, so they are cancelled if the view is
            // destroyed; with no stream id nothing runs.
            3 -> fragment.streamId?.let { vod ->
                fragment.viewLifecycleOwner.lifecycleScope.launch { fragment.toggleFavourite(vod) }
            }
            4 -> fragment.streamId?.let { vod ->
                fragment.viewLifecycleOwner.lifecycleScope.launch { fragment.toggleWatched(vod) }
            }
            else -> fragment.trailerUrl?.takeIf { it.isNotBlank() }?.let {
                fragment.startActivity(TrailerActivity.createIntent(fragment.requireContext(), it))
            }
        }
    }
}
