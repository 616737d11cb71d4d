/*
 * Applies the focus look of the view it is attached to for one of several screens, chosen by
 * branch. The target and argument are cast to different types in each branch. Branches 1 and 3
 * scale and raise a poster and light its title. Branch 4 scales a card and pulses its glow.
 * Branches 5 and 6 restyle a category label or a filter pill. Branch 7 fades in a blurred glow
 * behind a hero button and updates the home focus area. Any other branch hands a focused episode
 * to the episodes adapter.
 */
package app.series

import android.view.View
import android.animation.ValueAnimator
import android.graphics.drawable.GradientDrawable
import android.view.animation.BaseInterpolator
import android.view.animation.DecelerateInterpolator
import android.view.animation.LinearInterpolator
import android.view.animation.OvershootInterpolator
import android.widget.LinearLayout
import android.widget.TextView
import app.cache.ClockProvider
import app.cache3.EpisodeEntity2
import app.dispatch.AnimatorDispatchListener
import app.home.HomeFragment
import app.home.HomeSection
import app.media.BlurRoundRectDrawable
import app.media.FocusAnimations
import app.movie.detail.MovieViewHolder
import app.player.ViewActionTask
import app.series3.EpisodeViewHolder
import app.series3.EpisodesAdapter
import app.sources.VodItem
import app.ui2.DiscoverScreenHolder
import app.vod.ViewFadeHolder
import com.debridxtream.tv.R

// Split out of FocusDispatcher (branches 1 and 3-7 and else: other screens' focus roles). Out of the build: their
// holders and screens (TitleHolder, MovieViewHolder, ViewFadeHolder, DiscoverScreenHolder, HomeFragment) are not.
class FocusDispatcher2(
    val branch: Int,
    val target: Any?,
    val argument: Any?
) : View.OnFocusChangeListener {

    override fun onFocusChange(view: View?, hasFocus: Boolean) {
        val view2 = view
        val z = hasFocus
        // Every branch casts target and argument without checking, so a listener built with a
        // branch number and objects that do not match it throws on the first focus change.
        when (this.branch) {
            1 -> {
                val holder = this.target as TitleHolder
                val title = holder.title
                // The argument may be null; the focus callback then never runs, but the scaling
                // and title styling still do.
                val onFocused = this.argument as ((Int) -> Unit)?
                FocusAnimations.animateFocus(view2!!, z, 1.06f)
                if (z) {
                    // A z of 20 draws the scaled poster above its neighbours so the 1.06 growth is
                    // not clipped by them.
                    view2.setZ(20.0f)
                    val position = holder.b()
                    // The callback runs only when b() is not -1 and a callback was given.
                    if (position != -1 && onFocused != null) {
                        onFocused.invoke(position)
                    }
                    // The title is selected while the poster has focus and cleared on blur, so its
                    // selected look follows focus.
                    title.setSelected(true)
                } else {
                    view2.setZ(0.0f)
                    title.setSelected(false)
                }
            }
            3 -> {
                val holder2 = this.target as MovieViewHolder
                val title2 = holder2.title
                val onFocused2 = this.argument as ((Int) -> Unit)?
                FocusAnimations.animateFocus(view2!!, z, 1.06f)
                if (z) {
                    view2.setZ(20.0f)
                    val position2 = holder2.b()
                    if (position2 != -1 && onFocused2 != null) {
                        onFocused2.invoke(position2)
                    }
                    title2.setSelected(true)
                } else {
                    view2.setZ(0.0f)
                    title2.setSelected(false)
                }
            }
            4 -> {
                val holder3 = this.target as ViewFadeHolder
                val item2 = this.argument as VodItem
                val glow = holder3.glow
                val scale = if (z) 1.15f else 1.0f
                val alpha = if (z) 1.0f else 0.0f
                val elevation = if (z) 15.0f else 0.0f
                // Overshoot with tension 1.2 lets the card pass 1.15 slightly and settle on gain;
                // losing focus decelerates back to 1.0 over the same 250 ms.
                val interpolator: BaseInterpolator = if (z) OvershootInterpolator(1.2f) else DecelerateInterpolator()
                holder3.card.animate().scaleX(scale).scaleY(scale).z(elevation).setDuration(250L).setInterpolator(interpolator).start()
                glow.animate().alpha(alpha).setDuration(250L).start()
                if (z) {
                    // Any earlier pulse is cancelled first so repeated focus gains never leave two
                    // endless animators on one holder.
                    holder3.pulse?.cancel()
                    // Pulsing glow that reverses back and forth while the card keeps focus
                    val animator = ValueAnimator.ofFloat(0.5f, 1.0f)
                    animator.setDuration(1000L)
                    animator.setRepeatMode(2)
                    // A repeat count of -1 is ValueAnimator.INFINITE, so the pulse runs until the
                    // blur branch cancels the animator stored in pulse.
                    animator.setRepeatCount(-1)
                    animator.setInterpolator(LinearInterpolator())
                    animator.addUpdateListener(AnimatorDispatchListener(holder3, 3))
                    animator.start()
                    holder3.pulse = animator
                } else {
                    holder3.pulse?.cancel()
                    glow.setAlpha(0.0f)
                }
                holder3.selectedMarker.setSelected(z)
                if (z) {
                    // The item callback fires only on gain, not on loss.
                    holder3.callbacks.onFocused.invoke(item2)
                }
            }
            5 -> {
                val holder4 = this.target as DiscoverScreenHolder
                // When the label loses focus, the drawable passed as the argument is restored.
                // When it gains focus, a new rounded drawable with a stroke is built each time,
                // with sizes scaled by the holder's density.
                var drawable = this.argument as GradientDrawable
                val categoryTextView = view2 as TextView
                categoryTextView.setTextColor(if (z) -1 else -7035976)
                if (z) {
                    drawable = GradientDrawable()
                    val density = holder4.density
                    drawable.setCornerRadius(4.0f * density)
                    drawable.setColor(1291907327)
                    drawable.setStroke((density * 1.5f).toInt(), -1442778881)
                }
                categoryTextView.setBackground(drawable)
                holder4.applyFocusElevation(categoryTextView, z)
            }
            6 -> {
                val holder5 = this.target as DiscoverScreenHolder
                val filterText = this.argument as String
                // The pill is restyled from its filter text on both gain and loss; only the
                // elevation depends on focus.
                holder5.styleFilterPill(view2 as LinearLayout, filterText)
                holder5.applyFocusElevation(view2, z)
            }
            7 -> {
                val provider = this.target as ClockProvider
                val homeFragment = this.argument as HomeFragment
                FocusAnimations.animateFocus(view2!!, z, 1.05f)
                view2.setZ(if (z) 10.0f else 0.0f)
                val id = view2.getId()

                // The glow views are looked up through the provider's fragment, while the hero
                // focus state below uses the argument's fragment.
                val home = provider.fragment as HomeFragment?

                // Each hero button has a matching glow view behind it
                val glowId = when (id) {
                    R.id.btn_hero_watch -> R.id.glow_hero_watch
                    R.id.btn_hero_fav -> R.id.glow_hero_fav
                    R.id.btn_hero_details -> R.id.glow_hero_details
                    else -> -1
                }

                if (home != null && glowId != -1) {
                    val root = home.view
                    if (root != null) {
                        val glow = root.findViewById<View>(glowId)
                        val btn = root.findViewById<View>(id)

                        if (glow != null && btn != null) {

                            // The blurred background and the software layer are set up only once,
                            // on the first focus change that finds the glow without a background.
                            if (glow.background == null) {
                                val density = glow.resources.displayMetrics.density
                                glow.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
                                glow.background = BlurRoundRectDrawable(
                                    3f * density,
                                    12f * density,
                                    1493233919
                                )
                            }

                            if (z) {
                                // A button that has not been laid out yet has width 0, so the
                                // resize is skipped and the glow keeps its current size.
                                if (btn.width > 0) {
                                    val density = btn.resources.displayMetrics.density
                                    // The expansion adds 12 dp to each side. At density 2.0,
                                    // expand is 48 px, so a 200×80 button gets a 248×128 glow.
                                    val expand = (12 * 2 * density).toInt()
                                    val params = glow.layoutParams
                                    // The layout params are reassigned only when the size changes,
                                    // because setting them requests a new layout each time.
                                    if (params.width != btn.width + expand || params.height != btn.height + expand) {
                                        params.width = btn.width + expand
                                        params.height = btn.height + expand
                                        glow.layoutParams = params
                                    }
                                }

                                // Cancelling first stops a fade-out that is still running, and its
                                // end action does not run, since ViewPropertyAnimator skips end
                                // actions on cancel.
                                glow.animate().cancel()
                                glow.visibility = View.VISIBLE
                                glow.alpha = 0f
                                glow.animate().alpha(1f).setDuration(180).start()
                            } else {
                                glow.animate().cancel()
                                glow.animate().alpha(0f).setDuration(140)
                                    .withEndAction(ViewActionTask(glow, 10)).start()
                            }
                        }
                    }
                }

                if (z) {
                    val focusController = homeFragment.focusController()
                    // If heroActive is set, one focus gain clears it and leaves the area index as
                    // it is. Otherwise focus moves the home area to HERO at index 0.
                    if (focusController.heroActive) {
                        focusController.heroActive = false
                    } else {
                        focusController.setAreaIndex(HomeSection.HERO, 0)
                    }
                }
            }
            else -> {
                val adapter2 = this.target as EpisodesAdapter
                val holder5 = this.argument as EpisodeViewHolder
                if (z) {
                    // On focus, the item that y returns for the holder's b() is passed to ioScope
                    // when it is not null; losing focus does nothing.
                    val episode = adapter2.y(holder5.b()) as EpisodeEntity2?
                    if (episode != null) {
                        adapter2.ioScope.invoke(episode)
                    }
                }
            }
        }
    }
}
