/*
 * Estimates an image's dominant vivid color. It shrinks the bitmap to 32x32, groups the opaque,
 * saturated and bright pixels into hue, saturation and value buckets, and averages the RGB of the
 * fullest bucket. Once a bitmap has been analysed, the result is cached per URL in a concurrent
 * map, fallback results included, so that URL is not analysed again.
 */
package app.media

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable

object DominantColors {
    private val colorCache = java.util.concurrent.ConcurrentHashMap<String, Int>()

    fun extractDominantColor(url: String?, drawable: android.graphics.drawable.Drawable?, fallbackColor: Int): Int {
        url ?: return fallbackColor
        val key = url.takeUnless { it.isBlank() } ?: return fallbackColor
        colorCache[key]?.let { return it }
        // Only BitmapDrawable sources are analysed. Any other drawable returns the fallback
        // without caching it, so a later call with a bitmap can still succeed.
        val source = (drawable as? BitmapDrawable)?.bitmap ?: return fallbackColor
        val small = runCatching { Bitmap.createScaledBitmap(source, 32, 32, true) }.getOrNull()
        if (small == null) {
            colorCache[key] = fallbackColor
            return fallbackColor
        }

        class Bucket(var r: Long = 0, var g: Long = 0, var b: Long = 0, var count: Int = 0)

        val buckets = HashMap<Int, Bucket>()
        val hsv = FloatArray(3)
        for (y in 0 until small.height) {
            for (x in 0 until small.width) {
                val px = small.getPixel(x, y)
                if (Color.alpha(px) < 180) continue
                Color.colorToHSV(px, hsv)
                // Skip low-saturation and dark pixels.
                if (hsv[1] < 0.35f || hsv[2] < 0.25f) continue
                // Bucket key: hue in 20-degree steps, plus saturation and value in thirds.
                val bucket = (hsv[0].toInt() / 20) * 100 + (hsv[1] * 3).toInt() * 10 + (hsv[2] * 3).toInt()
                val cell = buckets.getOrPut(bucket) { Bucket() }
                cell.r += Color.red(px)
                cell.g += Color.green(px)
                cell.b += Color.blue(px)
                cell.count++
            }
        }
        // The most populated bucket needs at least 6 pixels.
        val best = buckets.values.maxByOrNull { it.count }
        // Of the at most 1024 sampled pixels, the winning bucket needs 6 or more, so the division
        // never hits zero. Ties go to whichever bucket the map iterates first.
        val result = if (best == null || best.count < 6) fallbackColor else Color.rgb(
            (best.r / best.count).toInt(),
            (best.g / best.count).toInt(),
            (best.b / best.count).toInt(),
        )
        colorCache[key] = result
        return result
    }
}
