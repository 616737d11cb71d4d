package app.focus

import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.drawable.Drawable

/**
 * Draws a rounded-rectangle glint sized from the width and height given at construction. draw uses
 * that fixed rect, not any bounds set later.
 */
class GlintDrawable(width: Float, height: Float) : Drawable() {
    private val paint: Paint
    private val bounds: RectF
    private val cornerRadius: Float

    // Created once in the constructor and kept for the drawable's lifetime
    val gradient: LinearGradient
    val matrix: Matrix = Matrix()

    companion object {
        // Colors: Transparent -> White -> Cyan -> White -> Transparent
        private val glintColors = intArrayOf(
            Color.TRANSPARENT,
            Color.parseColor("#4DFFFFFF"), // White at 30% opacity
            Color.parseColor("#8000E5FF"), // Cyan at 50% opacity
            Color.parseColor("#4DFFFFFF"), // White at 30% opacity
            Color.TRANSPARENT
        )
        // One stop per color, peaking in the middle
        private val glintStops = floatArrayOf(0f, 0.4f, 0.5f, 0.6f, 1f)
    }

    init {
        paint = Paint(Paint.ANTI_ALIAS_FLAG)
        // SRC_ATOP so the glint only renders on top of existing non-transparent pixels.
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP)

        bounds = RectF(0f, 0f, width, height)
        // 12dp converted to pixels with the system density. For example, density 2.0 gives a 24px
        // radius.
        cornerRadius = 12f * Resources.getSystem().displayMetrics.density

        // The gradient is created once and set on the paint.
        gradient = LinearGradient(
            0f, 0f,
            width * 0.5f, height.toFloat(),
            glintColors,
            glintStops,
            Shader.TileMode.CLAMP
        )
        // The gradient axis runs from the top-left corner to half the width at the bottom, so the
        // band is diagonal. CLAMP keeps the transparent end colours beyond the axis.
        paint.shader = gradient
    }

    override fun draw(canvas: Canvas) {
        canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, paint)
    }

    override fun setAlpha(alpha: Int) {}

    override fun setColorFilter(colorFilter: ColorFilter?) {}

    @Suppress("OVERRIDE_DEPRECATION")
    override fun getOpacity(): Int {
        // TRANSLUCENT because the glint colours are partly or fully transparent.
        return PixelFormat.TRANSLUCENT
    }
}
