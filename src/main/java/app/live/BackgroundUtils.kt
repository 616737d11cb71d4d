package app.live

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.PaintDrawable
import android.view.View
import androidx.core.content.ContextCompat
import app.player.GradientShaderFactory

/**
 * Utility functions for applying backgrounds to rows and cards.
 */
public object BackgroundUtils {

    /**
     * Sets the background for a row/card view.
     *
     * @param row The view to set background on
     * @param colorString The color string the overlay tint is taken from
     * @param withGradient Whether to layer a gradient overlay over the base drawable
     * @param drawableRes The base drawable resource
     * @param cornerRadiusDp Corner radius of the overlay in DP
     */
    public fun setRowBackground(
        row: View,
        colorString: String,
        withGradient: Boolean,
        drawableRes: Int,
        cornerRadiusDp: Float
    ) {
        val context = row.getContext()
        var drawable = ContextCompat.getDrawable(context, drawableRes)

        // Without a gradient, or when the resource has no drawable, the base drawable is set as
        // is.
        if (withGradient && drawable != null) {
            val baseColor = ColorPalette.colorFor(colorString)
            val density = context.getResources().getDisplayMetrics().density

            // Alpha 46 (0.18) * 1.9 ~ 0.34 (approx 87/255)
            val startAlpha = (46 * 1.9f).toInt().coerceIn(0, 255)
            val startColor = Color.argb(startAlpha, Color.red(baseColor), Color.green(baseColor), Color.blue(baseColor))
            // Same colour at alpha 0, so the overlay fades to fully transparent.
            val endColor = Color.argb(0, Color.red(baseColor), Color.green(baseColor), Color.blue(baseColor))

            val overlay = PaintDrawable().apply {
                // Converts dp to pixels; for example, 12 dp at density 2.0 gives 24 px.
                setCornerRadius(cornerRadiusDp * density)
                setShaderFactory(GradientShaderFactory(startColor, endColor, 0))
            }

            // Layers draw in array order, so the overlay paints on top of the base.
            val layers = arrayOf<Drawable>(drawable, overlay)
            drawable = LayerDrawable(layers)
        }

        row.setBackground(drawable)
    }
}
