/*
 * Checks how FocusStyler recolours a category row's name and count when focus changes, and when it
 * reports the row's adapter position to its callback. One row sits in a laid-out RecyclerView, so
 * it has a position. The other is a bare holder that never joined a list and has no count view.
 */
package app.movie.detail

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.debridxtream.tv.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FocusStylerTest {
    private val context = ApplicationProvider.getApplicationContext<android.content.Context>()

    /**
     * Builds a row carrying the ids CategoryHolder looks up; the count view is optional.
     */
    private fun row(withCount: Boolean): View = LinearLayout(context).apply {
        addView(TextView(context).apply { id = R.id.tv_category_name })
        if (withCount) addView(TextView(context).apply { id = R.id.tv_category_count })
    }

    @Test
    fun focusedCategoryRowReportsItsPositionAndLosingFocusStylesByDimmedState() {
        val focused = mutableListOf<Any?>()
        val holders = mutableListOf<CategoryHolder>()
        val list = RecyclerView(context)
        list.layoutManager = LinearLayoutManager(context)
        list.adapter = object : RecyclerView.Adapter<CategoryHolder>() {
            override fun getItemCount() = 3
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                CategoryHolder(row(withCount = true)).also { holders += it }
            override fun onBindViewHolder(holder: CategoryHolder, position: Int) {}
        }
        // Measuring and laying out binds the three rows, so the holder at position 2 exists and
        // knows its adapter position.
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 400, 800)
        val holder = list.findViewHolderForAdapterPosition(2) as CategoryHolder

        // Gaining focus reports position 2, turns the name white (-1 is 0xFFFFFFFF) and gives the
        // count the colour passed in.
        FocusStyler(holder, { p: Any? -> focused += p }, 0, 0xFF00FF00.toInt(), false).onFocusChange(holder.itemView, true)
        assertEquals(listOf<Any?>(2), focused)
        assertEquals(-1, holder.name.currentTextColor)
        assertEquals(0xFF00FF00.toInt(), holder.count.currentTextColor)

        // Losing focus with the last argument false sets fixed greys on both views and ignores the
        // passed colour.
        FocusStyler(holder, null, 0, 0xFF00FF00.toInt(), false).onFocusChange(holder.itemView, false)
        assertEquals(0xFF64748B.toInt(), holder.name.currentTextColor)
        assertEquals(0xFF3D4F60.toInt(), holder.count.currentTextColor)

        // With the last argument true, the name takes a light colour instead of the grey.
        FocusStyler(holder, null, 0, 0xFF00FF00.toInt(), true).onFocusChange(holder.itemView, false)
        assertEquals(0xFFF1F5F9.toInt(), holder.name.currentTextColor)
    }

    @Test
    fun rowWithoutCountViewOrPositionIsStyledWithoutReporting() {
        val holder = CategoryHolder(row(withCount = false))
        val focused = mutableListOf<Any?>()
        // Without an adapter position nothing is reported, yet the name is still styled, and the
        // missing count view causes no failure.
        FocusStyler(holder, { p: Any? -> focused += p }, 0, 0, false).onFocusChange(holder.itemView, true)
        assertEquals(emptyList<Any?>(), focused)
        assertEquals(-1, holder.name.currentTextColor)
    }
}
