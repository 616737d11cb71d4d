package app.flow2

import android.view.View
import androidx.lifecycle.lifecycleScope
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch

/** The v2 movie detail's favourite button (role 0 of MultiClickListener, moved): toggles the movie [payload]. */
class FavoriteClickListener(
    private val target: MovieDetailFragment,
    private val extra: Ref.BooleanRef,
    private val payload: String,
) : View.OnClickListener {
    override fun onClick(view: View) {
        val fragment = target
        val ref = extra
        val text = payload
        // The job runs in the view lifecycle scope, so it is cancelled when the fragment's
        // view is destroyed.
        fragment.viewLifecycleOwner.lifecycleScope.launch {
            FavoriteToggleCoroutine(fragment, ref, text).toggleFavorite()
        }
    }
}
