/*
 * Paints a grid of one-pixel lines over its bounds, one line every spacing pixels from the left
 * and top edges, using one shared paint that setAlpha and setColorFilter adjust.
 */
package app.setup

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.drawable.Drawable

/** A subtle grid pattern drawable that paints over whatever background it's applied to. */
class GridDrawable(private val spacing: Float) : Drawable() {
    private val paint = Paint().apply {
        color = 0x0600F0FF // low alpha cyan
        strokeWidth = 1f
    }
    override fun draw(canvas: Canvas) {
        val b = bounds
        var x = b.left.toFloat()
        // Bounds 0..100 with spacing 25 give lines at 0, 25, 50, 75 and 100; spacing must be
        // positive for the loop to end.
        while (x <= b.right) {
            canvas.drawLine(x, b.top.toFloat(), x, b.bottom.toFloat(), paint)
            x += spacing
        }
        var y = b.top.toFloat()
        while (y <= b.bottom) {
            canvas.drawLine(b.left.toFloat(), y, b.right.toFloat(), y, paint)
            y += spacing
        }
    }
    override fun setAlpha(alpha: Int) { paint.alpha = alpha }
    override fun setColorFilter(cf: android.graphics.ColorFilter?) { paint.colorFilter = cf }
    @Suppress("DEPRECATION")
    override fun getOpacity(): Int = android.graphics.PixelFormat.TRANSLUCENT
}
