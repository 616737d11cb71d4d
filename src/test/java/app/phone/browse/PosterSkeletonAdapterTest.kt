/*
 * Checks that PosterSkeletonAdapter reports no items until enabled and nine once enabled, and that
 * a bound placeholder's second line gets a width in dp scaled by the screen density.
 */
package app.phone.browse

import android.widget.FrameLayout
import androidx.test.core.app.ApplicationProvider
import com.debridxtream.tv.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PosterSkeletonAdapterTest {
    @Test
    fun ninePlaceholdersWhileEnabledWithCycledLineWidths() {
        val adapter = PosterSkeletonAdapter()
        assertEquals(0, adapter.itemCount)
        adapter.enabled = true
        assertEquals(9, adapter.itemCount)
        val parent = FrameLayout(ApplicationProvider.getApplicationContext())
        val holder = adapter.onCreateViewHolder(parent, 0)
        // Position 10 lies past the nine reported items, yet the adapter is expected to give it a
        // line width: 44 dp, converted to pixels by truncating 44 × density.
        adapter.onBindViewHolder(holder, 10)
        val density = parent.resources.displayMetrics.density
        assertEquals((44 * density).toInt(), holder.itemView.findViewById<android.view.View>(R.id.phone_sk_line2).layoutParams.width)
    }
}
