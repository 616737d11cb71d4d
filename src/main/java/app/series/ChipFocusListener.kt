/*
 * Restyles one series sort chip when its focus changes. The chip's position indexes the options
 * array, and on focus loss that decides whether the chip goes back to the selected or the
 * unselected style.
 */
package app.series

import android.graphics.Color
import android.view.View
import android.widget.TextView
import com.debridxtream.tv.R

// kind 0 styles series sort chips (kind 1, VOD sort chips, and the focused-category report are ChipFocusListener2)
class ChipFocusListener(
    private val series: Any?,
    private val index: Int,
    private val kind: Int,
    private val chips: Any?
) : View.OnFocusChangeListener {

    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        when (kind) {
            0 -> {
                val owner = series as SeriesFragment
                val options = chips as Array<SeriesSortMode>
                if (hasFocus) {
                    val tv = v as TextView
                    tv.setBackgroundResource(R.drawable.bg_series_sort_chip_active)
                    tv.setTextColor(Color.parseColor("#A78BFA"))
                } else {
                    // A chip at index 2 stays highlighted only if options[2] equals the current
                    // sort option, so index must lie within options.
                    SeriesFragment.applySortChipStyle(v as TextView, options[index] == owner.selectedSortOption)
                }
            }
        }
    }

}
