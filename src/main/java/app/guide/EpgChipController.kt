package app.guide

import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.view.animation.OvershootInterpolator
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.debridxtream.tv.R
import app.ui.binding.GuideBinding

/**
 * Builds the guide's chips and morphs the detached chip overlay onto a chip.
 */
class EpgChipController(
    val context: LiveTvGuideFragment,
    val binding: GuideBinding,
    val primaryCallbacks: GuideCallbacks,
    val secondaryCallbacks: GuideCallbacks,
    val searchAction: GuideSearchAction,
) {
    /** Set once a morph has run, so the first show is a snap. */
    private var released: Boolean = false

    /** The categories the chips were last built for. */
    var lastCategoriesKey: String? = null
    var dayChipsBuilt = false

    /** The day tabs' labels, from today to three days ahead. */
    val dayLabels = lazy {
            val fragment = this.context as LiveTvGuideFragment
            // Four chips in fixed order, from today to three days ahead.
            val chips = arrayOf(
                fragment.getString(R.string.c_today),
                fragment.getString(R.string.c_tomorrow),
                fragment.getString(R.string.c_plus_2_days),
                fragment.getString(R.string.c_plus_3_days)
            )
            chips.asList()
    }

    private val lock = lazy { context.resources.getDimensionPixelSize(R.dimen.epg_row_height) }

    fun createChip(): TextView {
        val chip = TextView(context.requireContext())
        chip.id = View.generateViewId()
        chip.textSize = 13f
        chip.setPadding(toPx(16), toPx(9), toPx(16), toPx(9))
        // Min height keeps chips uniform.
        chip.minimumHeight = context.resources.getDimensionPixelSize(R.dimen.epg_chip_min_height)
        chip.gravity = Gravity.CENTER_VERTICAL
        chip.isFocusable = true
        chip.isSingleLine = true
        val background = GradientDrawable()
        background.cornerRadius = toPx(20).toFloat()
        background.setColor(color(R.color.epg_chip_bg))
        background.setStroke(toPx(1), color(R.color.epg_chip_border))
        chip.background = background
        chip.setTextColor(chipTextColors())
        chip.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT,
        ).apply { marginEnd = toPx(10) }
        // Focus alone drives the overlay, so moving through chips with a remote follows them.
        chip.setOnFocusChangeListener { v, hasFocus -> if (hasFocus) moveAnimChipTo(v) }
        return chip
    }

    fun color(res: Int): Int = ContextCompat.getColor(context.requireContext(), res)

    /**
     * Truncates toward zero, e.g. 9dp at density 1.5 gives 13px.
     */
    fun toPx(dp: Int): Int = (dp * context.resources.displayMetrics.density).toInt()

    /**
     * Moves the detached chip onto [view]. The first call snaps into place; later calls keep the chip's
     * current on-screen size and animate it to the target's position and size.
     */
    fun moveAnimChipTo(view: View) {
        val animChip = binding.chipHighlight
        // Not laid out yet: retry once the view has a size.
        if (view.width == 0) {
            // Re-posts every frame until the view has a width, since position and size are
            // meaningless before layout.
            view.post { moveAnimChipTo(view) }
            return
        }
        val targetX = view.left.toFloat()
        val targetY = view.top.toFloat()
        val width = view.width
        val height = view.height
        animChip.visibility = View.VISIBLE
        animChip.alpha = 1f
        // The first move has no previous position to animate from, so it jumps straight to the
        // target.
        if (!released) {
            released = true
            animChip.pivotX = 0f
            animChip.pivotY = 0f
            animChip.scaleX = 1f
            animChip.scaleY = 1f
            val params = animChip.layoutParams
            params.width = width
            params.height = height
            animChip.layoutParams = params
            animChip.translationX = targetX
            animChip.translationY = targetY
            return
        }
        // Read the on-screen size before the layout params change, because the new size resets
        // what scale means.
        val currentWidth = animChip.scaleX * animChip.width.toFloat()
        val currentHeight = animChip.scaleY * animChip.height.toFloat()
        // A top-left pivot makes scaling grow from the same corner the translation positions, so
        // the two line up.
        animChip.pivotX = 0f
        animChip.pivotY = 0f
        val params = animChip.layoutParams
        params.width = width
        params.height = height
        animChip.layoutParams = params
        // Scale is set so the chip keeps its old visible size at the new layout size, e.g. 120px
        // visible onto an 80px target gives 1.5, animating back to 1.
        animChip.scaleX = if (width > 0) currentWidth / width else 1f
        animChip.scaleY = if (height > 0) currentHeight / height else 1f
        animChip.animate().translationX(targetX).translationY(targetY).scaleX(1f).scaleY(1f).setDuration(300L)
            .setInterpolator(OvershootInterpolator(0.6f)).start()
    }

    /** Cyan when focused or selected, secondary text colour otherwise. */
    fun chipTextColors(): ColorStateList {
        // The first matching state wins, so the empty default set must stay last.
        val states = arrayOf(
            intArrayOf(android.R.attr.state_focused),
            intArrayOf(android.R.attr.state_selected),
            intArrayOf(),
        )
        val colors = intArrayOf(color(R.color.epg_cyan), color(R.color.epg_cyan), color(R.color.epg_text_secondary))
        return ColorStateList(states, colors)
    }

    companion object {
        /** Rounded background with a 2dp stroke. */
        @JvmStatic
        fun strokedBackground(radius: Float, controller: EpgChipController, fillRes: Int, strokeRes: Int): GradientDrawable {
            val drawable = GradientDrawable()
            drawable.cornerRadius = radius
            drawable.setColor(controller.color(fillRes))
            drawable.setStroke(controller.toPx(2), controller.color(strokeRes))
            return drawable
        }
    }
}
