package app.flow2

import android.view.View
import app.actions.TrailerPreviewTask

/**
 * Focus of the v2 movie detail's action buttons (role 0 of MultiFocusListener, moved): a focused
 * button grows and brightens; focus staying 2.5 s on the trailer button previews the trailer.
 */
class ActionFocusListener(private val target: MovieDetailFragment) : View.OnFocusChangeListener {
    override fun onFocusChange(view: View, hasFocus: Boolean) {
        val fragment = target
        if (hasFocus) {
            view.animate().scaleX(1.05f).scaleY(1.05f).alpha(1.0f).setDuration(200).setInterpolator(android.view.animation.DecelerateInterpolator()).start()
        } else {
            view.animate().scaleX(1.0f).scaleY(1.0f).alpha(0.9f).setDuration(150).start()
        }
        if (view.id == fragment.binding.btnTrailer.id) {
            if (hasFocus) {
                // The pending preview is cancelled first, so at most one is ever queued.
                // It starts only if focus stays for 2500 ms.
                fragment.cancelTrailerPreview()
                // A trailer URL with no YouTube id schedules nothing.
                val youtubeId = app.trailer.YoutubeUrls.parseTrailer(fragment.trailerUrl)?.youtubeId
                if (youtubeId != null) {
                    val action = TrailerPreviewTask(fragment, youtubeId)
                    fragment.pendingPreview = action
                    fragment.previewHandler.postDelayed(action, 2500L)
                }
            } else {
                fragment.cancelTrailerPreview()
            }
        }
    }
}
