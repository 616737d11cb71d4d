/*
 * requestExpand is the entry point for focus changes: an expand applies at once, while a collapse
 * is posted to the rail's queue so a focus return can cancel it through collapsePending.
 * setExpanded drives one width animator and fades the labels, the settings label and the scrim,
 * and pushes labelsVisible into railAdapter. releaseListeners cancels these animations and
 * detaches the adapter and the settings listeners.
 */
package app.live

import android.animation.ValueAnimator
import android.view.View
import android.view.animation.PathInterpolator
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.debridxtream.tv.R

/**
 * Collapsible icon rail for the Live TV v2 screen. Animates the rail between its
 * collapsed and expanded widths and fades the labels and the scrim to match.
 */
class LiveRailController(
    private val host: PlayerHolder,
    private val root: View,
    private val viewModel: StreamResult,
) {
    /**
     * Set before the rail and width checks, so it can change even when nothing animates.
     */
    var expanded: Boolean = false
        private set

    private val interpolator = PathInterpolator(0.22f, 1f, 0.36f, 1f)
    private val rail: View? = root.findViewById(R.id.livev2_rail)
    private val scrim: View? = root.findViewById(R.id.livev2_rail_scrim)
    private val brandText: View? = root.findViewById(R.id.livev2_rail_brand_text)
    private val sectionLabel: View? = root.findViewById(R.id.livev2_rail_section_label)
    private val items: RecyclerView? = root.findViewById(R.id.livev2_rail_items)
    private val settings: View? = root.findViewById(R.id.livev2_rail_settings)

    /**
     * Kept so a new toggle can cancel an unfinished width animation before starting another.
     */
    private var widthAnimator: ValueAnimator? = null
    var railAdapter: LiveNavAdapter? = null
    /**
     * True between posting a collapse and running it; an expand in between clears it so the posted
     * collapse does nothing.
     */
    private var collapsePending: Boolean = false

    fun releaseListeners() {
        widthAnimator?.cancel()
        widthAnimator = null
        rail?.animate()?.cancel()
        scrim?.animate()?.cancel()
        brandText?.animate()?.cancel()
        sectionLabel?.animate()?.cancel()
        settings?.apply {
            setOnClickListener(null)
            onFocusChangeListener = null
            setOnKeyListener(null)
        }
        items?.adapter = null
        // Nulled so later setExpanded calls skip the row label update.
        railAdapter = null
    }

    fun requestExpand(focused: Boolean) {
        if (focused) {
            collapsePending = false
            setExpanded(true)
        } else {
            // Several unfocus events before the post runs schedule only one collapse.
            if (!collapsePending) {
                collapsePending = true
                // Collapse on the next frame unless an expand request cancels it first.
                rail?.post {
                    if (collapsePending) {
                        collapsePending = false
                        setExpanded(false)
                    }
                }
            }
        }
    }

    fun setExpanded(value: Boolean) {
        if (expanded == value) return
        expanded = value
        val target = rail ?: return
        val ctx = target.context
        // Start from the rail's current width; without layout params fall back
        // to the collapsed width.
        val param = target.layoutParams?.width
            ?: ctx.resources.getDimensionPixelSize(R.dimen.livev2_rail_width_collapsed)
        val endWidth = if (value) {
            ctx.resources.getDimensionPixelSize(R.dimen.livev2_rail_width_expanded)
        } else ctx.resources.getDimensionPixelSize(R.dimen.livev2_rail_width_collapsed)
        // Returns before the background swap; for example, expanding when the width already equals
        // the expanded dimension changes only the flag.
        if (param == endWidth) return

        // Swap the rail's background to match the expanded state.
        target.setBackgroundResource(
            if (value) R.drawable.livev2_rail_bg_expanded else R.drawable.livev2_rail_bg,
        )

        // Cancelling stops two animators from writing the width; the new one starts from param,
        // the width the old one left.
        widthAnimator?.cancel()
        ValueAnimator.ofInt(param, endWidth).apply {
            duration = 320L
            interpolator = this@LiveRailController.interpolator
            addUpdateListener { animation ->
                target.layoutParams?.let { params ->
                    params.width = animation.animatedValue as Int
                    // Reassigning the params requests a new layout so each frame's width takes
                    // effect.
                    target.layoutParams = params
                }
            }
            start()
            widthAnimator = this
        }
        val labelAlpha = if (value) 1f else 0f
        // Labels fade in over 200 ms and fade out faster, over 140 ms.
        val dur = if (value) 200L else 140L
        for (v in listOfNotNull(brandText, sectionLabel)) {
            v.animate().cancel()
            v.animate().alpha(labelAlpha).setDuration(dur).start()
        }
        railAdapter?.let {
            if (it.labelsVisible != value) {
                it.labelsVisible = value
                // Passes "label" as the bind payload for every row, and only when the visibility
                // actually changes.
                it.notifyItemRangeChanged(0, it.itemCount, "label")
            }
        }
        settings
            ?.findViewById<TextView>(R.id.livev2_nav_label)
            ?.let { label ->
                label.animate().cancel()
                label.animate().alpha(labelAlpha).setDuration(dur).start()
            }
        // Fade the scrim in while the rail is expanded.
        scrim?.let { s ->
            s.animate().cancel()
            // Shown before fading in; hidden only in the end action, which does not run if a later
            // call cancels the fade-out.
            if (value) s.isVisible = true
            s.animate().alpha(if (value) 1f else 0f).setDuration(280L)
                .withEndAction { if (!value) s.isVisible = false }
                .start()
        }
    }
}
