/*
 * Draws a seek bar along the bottom edge of the view: a dim full-width track, then the buffered
 * fraction, then the played fraction on top. The bubble text sits just above the bar at the played
 * position. The setters clamp fractions to 0..1 and request a redraw, and onDraw reads only these
 * fields, so callers push values and never draw.
 */
package com.renvalor.debridxtreamiptv.player.stabilized

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/**
 * The VOD seek bar drawn over the player's controls: the buffered and played parts of the
 * programme and a bubble with the time at the played position; it is brighter while the transport
 * controls hold focus.
 */
class VodSeekOverlay @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    var progress = 0f
        private set
    var buffered = 0f
        private set
    var bubbleText: String? = null
        private set
    private var focusedVisual = false
    private val density = resources.displayMetrics.density
    private val track = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0x40FFFFFF }
    private val bufferedPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0x80FFFFFF.toInt() }
    private val played = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0xFF00E5FF.toInt() }
    private val text = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE; textSize = 14f * density }

    fun setProgress(fraction: Float) { progress = fraction.coerceIn(0f, 1f); invalidate() }

    fun setBuffered(fraction: Float) { buffered = fraction.coerceIn(0f, 1f); invalidate() }

    fun setBubbleText(value: String?) { bubbleText = value; invalidate() }

    fun setFocusedVisual(focused: Boolean) { focusedVisual = focused; alpha = if (focused) 1f else 0.7f }

    override fun onDraw(canvas: Canvas) {
        // The bar is 6 dp tall when focused and 3 dp otherwise, and it always ends at the view's
        // bottom.
        val barHeight = (if (focusedVisual) 6f else 3f) * density
        val top = height - barHeight
        val w = width.toFloat()
        canvas.drawRect(0f, top, w, height.toFloat(), track)
        canvas.drawRect(0f, top, w * buffered, height.toFloat(), bufferedPaint)
        canvas.drawRect(0f, top, w * progress, height.toFloat(), played)
        // The bubble's x is clamped so the text ends at the right edge: with a width of 1000 px,
        // text 80 px wide and progress 0.95, x would be 950 but is drawn at 920.
        bubbleText?.let { canvas.drawText(it, (w * progress).coerceAtMost(w - text.measureText(it)), top - 4f * density, text) }
    }
}
