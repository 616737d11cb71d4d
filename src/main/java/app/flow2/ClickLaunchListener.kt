package app.flow2

import android.view.View
import androidx.lifecycle.lifecycleScope
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch

/**
 * The v2 movie detail's mark-watched button: flips the watched state of [key] (the movie's
 * watched-state key; [streamId] its stream) from what [state] last saw.
 */
class ClickLaunchListener(
    private val owner: MovieDetailFragment,
    private val state: Ref.BooleanRef,
    private val key: String,
    private val streamId: String,
) : View.OnClickListener {
    override fun onClick(view: View) {
        // Each click runs in the view lifecycle scope, so it is cancelled with the view.
        owner.viewLifecycleOwner.lifecycleScope.launch {
            MovieWatchedCoroutine.markMovieWatched(owner, state.element, key, streamId, owner.directSource, owner.containerExt)
        }
    }
}
