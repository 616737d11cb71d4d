/*
 * Draws a filled, blurred rounded rectangle as a glow, reusing one paint and one rect on every
 * draw. Alpha and color-filter changes go straight to the paint and request a redraw.
 */
package app.media

import android.graphics.BlurMaskFilter
import android.graphics.Paint

class BlurRoundRectDrawable(
    private val cornerRadius: Float,
    private val blurRadius: Float,
    color: Int
) : android.graphics.drawable.Drawable() {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        this.color = color
        style = Paint.Style.FILL
        // The blur is slightly smaller than blurRadius, so it fits inside the inset area.
        // BlurMaskFilter only renders on a software layer.
        maskFilter = BlurMaskFilter(blurRadius * 0.95f, BlurMaskFilter.Blur.NORMAL)
    }

    private val bounds = android.graphics.RectF()

    override fun draw(canvas: android.graphics.Canvas) {
        bounds.set(getBounds())
        
        // Inset by the blur radius so the blurred edge stays inside the drawable's bounds.
        bounds.inset(blurRadius, blurRadius)
        
        // Example: with bounds of 100x40 and blurRadius 12, the rectangle spans 12 to 88 by 12 to
        // 28, with corners 2 px rounder than requested.
        canvas.drawRoundRect(bounds, cornerRadius + 2f, cornerRadius + 2f, paint)
    }

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
        invalidateSelf()
    }

    override fun setColorFilter(colorFilter: android.graphics.ColorFilter?) {
        paint.colorFilter = colorFilter
        invalidateSelf()
    }

    @Suppress("DEPRECATION")
    override fun getOpacity(): Int = android.graphics.PixelFormat.TRANSLUCENT
}
