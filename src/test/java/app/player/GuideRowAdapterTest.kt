/*
 * Checks how GuideRowAdapter lays out one channel's programmes. Each show becomes a child of the
 * timeline, placed by its start and width fractions of viewportWidth, and the now line is added
 * last so it draws on top. The bind helper creates the holder for position 0 and binds it.
 * viewportWidth must be set before binding, or no cells are built.
 */
package app.player

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.debridxtream.tv.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GuideRowAdapterTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val density = context.resources.displayMetrics.density

    private fun bind(adapter: GuideRowAdapter): GuideChannelViewHolder {
        val holder = adapter.onCreateViewHolder(FrameLayout(context), 0) as GuideChannelViewHolder
        adapter.onBindViewHolder(holder, 0)
        return holder
    }

    /**
     * The 0.5 before the shows is the now-line fraction that the tests copy as nowLineFrac; at
     * 1200 px it puts the line at 600. Each show gives a start fraction and then a width fraction.
     */
    private val row = GuideRow(
        "BBC One", "101", null, false, 0.5f,
        arrayListOf(
            GuideShow("News", "18:00", 0.25f, 0.5f, isCurrent = true, isFiller = false),
            GuideShow("Short", "", 0.9f, 0.001f, isCurrent = false, isFiller = false),
        ),
    )

    @Test
    fun showsArePlacedByFractionWithANowLineOnTop() {
        val adapter = GuideRowAdapter().apply { items = listOf(row); viewportWidth = 1200 }
        val holder = bind(adapter)
        assertEquals("101", holder.channelNumber.text.toString())
        assertEquals("BBC", holder.logoText.text.toString())
        val timeline = holder.timeline
        assertEquals(3, timeline.childCount)
        val news = timeline.getChildAt(0)
        // News starts at 0.25 × 1200 = 300 px and spans 0.5 × 1200 = 600 px.
        assertEquals(300, (news.layoutParams as FrameLayout.LayoutParams).leftMargin)
        assertEquals(600, news.layoutParams.width)
        assertEquals("News", news.findViewById<TextView>(R.id.guide_show_title).text.toString())
        val short = timeline.getChildAt(1)
        // Short's 0.001 × 1200 = 1.2 px is raised to a 10 dp minimum, and its empty time string
        // hides the time view.
        assertEquals((10 * density).toInt(), short.layoutParams.width)
        assertEquals(View.GONE, short.findViewById<TextView>(R.id.guide_show_time).visibility)
        // The third child is the now line at 0.5 × 1200 = 600 px.
        assertEquals(600, (timeline.getChildAt(2).layoutParams as FrameLayout.LayoutParams).leftMargin)
    }

    @Test
    fun noCellsUntilTheViewportWidthIsKnownAndNoLineOutsideTheWindow() {
        val holder = bind(GuideRowAdapter().apply { items = listOf(row) })
        // Without viewportWidth the fractions have nothing to scale, so the timeline stays empty.
        assertEquals(0, holder.timeline.childCount)
        val off = bind(GuideRowAdapter().apply { items = listOf(row.copy(nowLineFrac = 1.5f)); viewportWidth = 1200 })
        // A now-line fraction of 1.5 falls outside the row, so only the two shows are built.
        assertEquals(2, off.timeline.childCount)
    }
}
