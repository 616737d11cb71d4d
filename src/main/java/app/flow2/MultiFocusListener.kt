/*
 * Reacts to focus changes, picking the behaviour by an integer kind and casting the single target
 * to the type that kind needs. Most kinds animate the view with scale, lift or elevation on focus
 * and reverse it on focus loss. Other kinds pass the focus flag on to a holder or controller. On
 * the movie detail trailer button it also schedules a delayed preview on focus and calls the
 * controller's cancelPreview on both focus gain and loss.
 */
package app.flow2

import android.view.View
import app.actions.TrailerPreviewTask
import app.ui2.LibraryCardHolder
import app.ui2.SearchResultHolder
import app.guide.ChipController
import app.guide.ChipRunnable
import app.items.ItemHolder
import app.live.ItemHolder2
import app.player.EpisodeViewHolder
import app.player.PlaybackOverlay
import app.movie.detail.TrailerController
import com.debridxtream.tv.R
import com.renvalor.debridxtreamiptv.ui.vod.MovieDetailActivity

/**
 * Focus listener whose behaviour is chosen by [kind]; [target] is the object it works on.
 */
class MultiFocusListener(
    private val target: Any,
    private val kind: Int
) : View.OnFocusChangeListener {
    override fun onFocusChange(view: View, hasFocus: Boolean) {
        when (kind) {
            1 -> {
                if (hasFocus) {
                    // Kind 1 ignores target. Focus grows the view by 10 percent with an overshoot,
                    // and focus loss returns it to full size without one, both over 200 ms.
                    view.animate().scaleX(1.1f).scaleY(1.1f).translationZ(10f).setDuration(200).setInterpolator(android.view.animation.OvershootInterpolator()).start()
                } else {
                    view.animate().scaleX(1.0f).scaleY(1.0f).translationZ(0f).setDuration(200).setInterpolator(android.view.animation.AccelerateDecelerateInterpolator()).start()
                }
            }
            2 -> {
                val holder = target as EpisodeViewHolder
                view.isActivated = hasFocus
                holder.title.isSelected = hasFocus
            }
            3 -> {
                (target as PlaybackOverlay).updateFocus(hasFocus)
            }
            4 -> {
                val holder = target as ItemHolder
                // The lift is one density-independent pixel: with density 2.0 the view moves up 2
                // px and animates to elevation 8 while focused.
                view.animate().translationY(if (hasFocus) holder.resources.displayMetrics.density * -1f else 0f).translationZ(if (hasFocus) 8f else 0f).setDuration(180).setInterpolator(android.view.animation.DecelerateInterpolator()).start()
            }
            5 -> {
                val controller = target as TrailerController
                // The row also stays selected after losing focus whenever the controller's state
                // is selected.
                controller.rowView.isSelected = hasFocus || controller.state.selected
            }
            6 -> {
                val activity = target as MovieDetailActivity
                if (hasFocus) {
                    view.animate().scaleX(1.05f).scaleY(1.05f).alpha(1.0f).setDuration(200).setInterpolator(android.view.animation.DecelerateInterpolator()).start()
                } else {
                    // Unfocused buttons rest at 90 percent opacity, so gaining focus also
                    // brightens them to full alpha.
                    view.animate().scaleX(1.0f).scaleY(1.0f).alpha(0.9f).setDuration(150).start()
                }
                if (view.id == R.id.btn_trailer) {
                    val controller = activity.movieTrailerController
                    if (hasFocus) {
                        controller.cancelPreview()
                        val youtubeId = app.trailer.YoutubeUrls.parse(controller.trailerUrl)?.youtubeId
                        // A preview is scheduled only when a YouTube id can be parsed from the
                        // trailer URL. The task is stored on the controller as pendingPreview and
                        // posted to run 2500 ms later.
                        if (youtubeId != null) {
                            val action = TrailerPreviewTask(16, controller, youtubeId)
                            controller.pendingPreview = action
                            controller.previewHandler.postDelayed(action, 2500L)
                        }
                    } else {
                        controller.cancelPreview()
                    }
                }
            }
            7 -> {
                val holder = target as LibraryCardHolder
                // With liftPx 4, the card moves to -6 on focus. Elevation is set at once rather
                // than animated.
                val ty = if (hasFocus) -1.5f * holder.liftPx else 0f
                view.animate().translationY(ty).setDuration(150).start()
                view.z = if (hasFocus) 8f else 0f
            }
            8 -> {
                val holder = target as SearchResultHolder
                // Search results lift twice as far as library cards: with liftPx 4 the move is to
                // -12. Elevation is set before the 140 ms animation starts.
                val ty = if (hasFocus) -3 * holder.liftPx else 0f
                view.z = if (hasFocus) 8f else 0f
                view.animate().translationY(ty).setDuration(140).start()
            }
            9 -> {
                (target as ItemHolder2).setFocused(hasFocus)
            }
            10 -> {
                val controller = target as ChipController
                if (hasFocus) {
                    controller.onChipFocused(view)
                } else {
                    // Focus gain is handled at once, but focus loss is posted to run after the
                    // current message.
                    view.post(ChipRunnable(controller, 1))
                }
            }
            12 -> {
                val holder = target as x9.e_2
                holder.s(holder.t())
            }
            else -> {
                // Kind 11 has no branch of its own, so it and any other unmatched kind are cast
                // here.
                val holder = target as x9.l_2
                holder.l = hasFocus
                holder.p()
                if (!hasFocus) {
                    holder.s(false)
                    holder.m = false
                }
            }
        }
    }
}
