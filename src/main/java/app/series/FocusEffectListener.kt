/*
 * Applies a visual focus effect to a view each time its focus changes, and the constructor's kind
 * fixes one effect for the listener's lifetime. Kinds 1, 3, 8, 9 and any value outside 0 to 9
 * animate scale, some also alpha or elevation. Kinds 2 and 7 swap background drawables, kinds 4
 * and 5 build a rounded frame in code, kind 6 tints an ImageView, and kind 0 does nothing. No
 * state is kept between calls, and each call sets the focused or unfocused look outright.
 */
package app.series

import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import app.setup.SetupColors
import com.debridxtream.tv.R

/**
 * Focus listener shared by several screens; [kind] picks the effect
 * (scaling, background swap, tint or a rounded focus frame).
 */
class FocusEffectListener(private val kind: Int) : View.OnFocusChangeListener {
    override fun onFocusChange(v: View, hasFocus: Boolean) {
        when (kind) {
            0 -> Unit
            1 -> {
                // Focus grows the view by 5% and restores full opacity, while losing focus returns
                // it to normal size at 0.9 alpha, so idle items stay slightly dimmed.
                v.animate()
                    .scaleX(if (hasFocus) 1.05f else 1.0f)
                    .scaleY(if (hasFocus) 1.05f else 1.0f)
                    .alpha(if (hasFocus) 1.0f else 0.9f)
                    .setDuration(150)
                    .start()
            }
            2 -> {
                v.setBackgroundResource(
                    if (hasFocus) R.drawable.bg_series_search_bar_focused
                    else R.drawable.bg_vod_search_bar
                )
            }
            3 -> {
                if (hasFocus) {
                    // A stronger version of kind 1: the view is 15% larger when focused and dimmed
                    // to 0.7 alpha when not.
                    v.animate().scaleX(1.15f).scaleY(1.15f).alpha(1.0f).setDuration(200).start()
                } else {
                    v.animate().scaleX(1.0f).scaleY(1.0f).alpha(0.7f).setDuration(200).start()
                }
            }
            4 -> {
                // Sizes are dp scaled by density and truncated by toInt; at density 1.5 the corner
                // radius is 15px, the focused stroke is 3px and the idle stroke is 1px, since 1.5
                // truncates to 1.
                val d = v.resources.displayMetrics.density
                val img = GradientDrawable().apply {
                    cornerRadius = 10f * d
                    if (hasFocus) {
                        setColor(0x1400F0FF)
                        setStroke((2 * d).toInt(), 0x5C00F0FF)
                    } else {
                        setColor(0x660C111B)
                        setStroke((1 * d).toInt(), 0x0AFFFFFF)
                    }
                }
                // A new drawable is built and assigned on every focus change rather than changing
                // the previous one.
                v.background = img
            }
            5 -> {
                // Builds the same frame as kind 4, with the same colors and sizes.
                val d = v.resources.displayMetrics.density
                val bg = GradientDrawable().apply {
                    cornerRadius = 10f * d
                    if (hasFocus) {
                        setColor(0x1400F0FF)
                        setStroke((2 * d).toInt(), 0x5C00F0FF)
                    } else {
                        setColor(0x660C111B)
                        setStroke((1 * d).toInt(), 0x0AFFFFFF)
                    }
                }
                v.background = bg
            }
            // The view must be an ImageView, or the cast throws ClassCastException on the first
            // focus change.
            6 -> {
                (v as ImageView).setColorFilter(
                    if (hasFocus) SetupColors.FOCUSED_TINT
                    else SetupColors.IDLE_TINT
                )
            }
            7 -> {
                v.setBackgroundResource(
                    if (hasFocus) R.drawable.bg_vod_search_bar_focused
                    else R.drawable.bg_vod_search_bar
                )
            }
            // Gives the same 5% growth as kind 1, but with no alpha change, over 200 ms with
            // deceleration.
            8 -> {
                v.animate()
                    .scaleX(if (hasFocus) 1.05f else 1.0f)
                    .scaleY(if (hasFocus) 1.05f else 1.0f)
                    .setDuration(200)
                    .setInterpolator(DecelerateInterpolator())
                    .start()
            }
            9 -> {
                v.animate()
                    .scaleX(if (hasFocus) 1.06f else 1.0f)
                    .scaleY(if (hasFocus) 1.06f else 1.0f)
                    .setDuration(160)
                    .start()
            }
            else -> {
                // Cancelling first stops a shrink that is still running, and a cancelled animation
                // skips its withEndAction, so elevation is not reset to 0 after focus has already
                // come back.
                v.animate().cancel()
                if (hasFocus) {
                    // Elevation rises at once, before the scale-up, so the growing view draws
                    // above its siblings; on blur it stays raised until the shrink has finished.
                    v.elevation = 8f
                    v.animate()
                        .scaleX(1.08f).scaleY(1.08f)
                        .setDuration(180)
                        .setInterpolator(DecelerateInterpolator())
                        .start()
                } else {
                    v.animate()
                        .scaleX(1.0f).scaleY(1.0f)
                        .setDuration(140)
                        .withEndAction { v.elevation = 0f }
                        .start()
                }
            }
        }
    }
}
