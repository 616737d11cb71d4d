/*
 * Checks in Robolectric that TrackSelectionAdapter marks only the track at the selected index.
 * That row gets a visible check icon and its name in neon cyan, and every other row gets an
 * invisible check and the primary text colour. The click callback is an empty lambda, since no row
 * is clicked.
 */
package app.player

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.debridxtream.tv.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TrackSelectionAdapterTest {
    @Test
    fun onlyTheSelectedTrackIsCheckedAndHighlighted() {
        val context: Context = ApplicationProvider.getApplicationContext()
        val parent = FrameLayout(context)
        // Index 1 selects the second name, so row 0 must come out unmarked.
        val adapter = TrackSelectionAdapter(arrayListOf("English", "Français"), 1) {}
        val first = adapter.getView(0, null, parent)
        val second = adapter.getView(1, null, parent)
        assertEquals("Français", second.findViewById<TextView>(R.id.tv_track_name).text.toString())
        assertEquals(View.VISIBLE, second.findViewById<ImageView>(R.id.iv_track_check).visibility)
        assertEquals(context.getColor(R.color.neon_cyan), second.findViewById<TextView>(R.id.tv_track_name).currentTextColor)
        // a recycled row loses the previous row's mark
        val recycled = adapter.getView(0, second, parent)
        // Passing row 1's view as convertView for position 0 checks that getView resets both the
        // check and the colour for the new position.
        assertEquals(View.INVISIBLE, recycled.findViewById<ImageView>(R.id.iv_track_check).visibility)
        assertEquals(context.getColor(R.color.stremio_text_primary), recycled.findViewById<TextView>(R.id.tv_track_name).currentTextColor)
        assertEquals(View.INVISIBLE, first.findViewById<ImageView>(R.id.iv_track_check).visibility)
    }
}
