/*
 * Checks BackgroundUtils.setRowBackground on a plain View. A selected row's background becomes a
 * two-layer LayerDrawable, while an unselected row still gets a background, but not a layered one.
 * Both tests pass the same category, base drawable and 15f value, so only the selected flag
 * differs.
 */
package app.live

import android.graphics.drawable.LayerDrawable
import android.view.View
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BackgroundUtilsTest {
    private val row = View(ApplicationProvider.getApplicationContext())

    @Test
    fun selectedRowGetsCategoryTintedGradientOverTheBase() {
        BackgroundUtils.setRowBackground(row, "Sports", true, android.R.drawable.btn_default, 15f)
        val layers = row.background as LayerDrawable
        assertEquals(2, layers.numberOfLayers)
    }

    @Test
    fun unselectedRowGetsPlainBase() {
        BackgroundUtils.setRowBackground(row, "Sports", false, android.R.drawable.btn_default, 15f)
        assertFalse(row.background is LayerDrawable)
        assertTrue(row.background != null)
    }
}
