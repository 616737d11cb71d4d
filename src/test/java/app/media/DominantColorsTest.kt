/*
 * Checks the dominant-colour extraction by painting 32x32 bitmaps in horizontal bands and
 * asserting the colour returned. The band covering the most rows wins when it is saturated, and
 * the answer is cached under its URL. Grey images, non-bitmap drawables and a null URL all give
 * the passed fallback.
 */
package app.media

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DominantColorsTest {
    private val resources = ApplicationProvider.getApplicationContext<Context>().resources

    private fun drawable(vararg colors: Int): BitmapDrawable {
        val bitmap = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888)
        // Row y takes colors[(y * n) / 32]. With red, red, blue, rows 0–10 and 11–21 are red and
        // rows 22–31 are blue, so 22 red rows stand against 10 blue ones.
        for (y in 0 until 32) for (x in 0 until 32) bitmap.setPixel(x, y, colors[(y * colors.size) / 32])
        return BitmapDrawable(resources, bitmap)
    }

    @Test
    fun mostPopulatedSaturatedColourWinsAndIsCachedPerUrl() {
        val red = Color.rgb(220, 20, 20)
        val color = DominantColors.extractDominantColor("http://127.0.0.1/a.png", drawable(red, red, Color.rgb(20, 20, 220)), Color.BLACK)
        assertEquals(red, color)
        // cached: a different drawable under the same URL gives the first answer
        assertEquals(red, DominantColors.extractDominantColor("http://127.0.0.1/a.png", drawable(Color.GREEN), Color.BLACK))
    }

    @Test
    fun greyOrMissingImagesGiveTheFallback() {
        assertEquals(Color.BLACK, DominantColors.extractDominantColor("http://127.0.0.1/g.png", drawable(Color.GRAY), Color.BLACK))
        assertEquals(Color.BLACK, DominantColors.extractDominantColor("http://127.0.0.1/c.png", ColorDrawable(Color.RED), Color.BLACK))
        // A fully red bitmap still gives the fallback when the URL is null.
        assertEquals(Color.BLACK, DominantColors.extractDominantColor(null, drawable(Color.RED), Color.BLACK))
    }
}
