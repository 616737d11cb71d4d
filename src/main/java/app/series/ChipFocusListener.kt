package app.series

import android.graphics.Color
import android.view.View
import android.widget.TextView
import app.movie.detail.VodBrowseFragment
import app.movie.detail.VodSortOption
import app.ui2.HomeAdapter
import com.debridxtream.tv.R
import rl.m_2

// kind 0 styles series sort chips, kind 1 VOD sort chips, any other kind reports a focused category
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
                // index must lie within options, or options[index] throws when focus is lost.
                val options = chips as Array<SeriesSortOption>
                if (hasFocus) {
                    val tv = v as TextView
                    tv.setBackgroundResource(R.drawable.bg_series_sort_chip_active)
                    tv.setTextColor(Color.parseColor("#A78BFA"))
                } else {
                    // On focus loss the chip takes the active or idle style depending on whether
                    // its option is the selected sort.
                    SeriesFragment.applySortChipStyle(v as TextView, options[index] == owner.selectedSortOption)
                }
            }
            1 -> {
                val owner = series as VodBrowseFragment
                val options = chips as Array<VodSortOption>
                if (hasFocus) {
                    val tv = v as TextView
                    tv.setBackgroundResource(R.drawable.bg_vod_sort_chip_active)
                    tv.setTextColor(Color.parseColor("#00F0FF"))
                } else {
                    VodBrowseFragment.applySortChipStyle(v as TextView, options[index] == owner.selectedSortOption)
                }
            }
            else -> {
                // A null category id ends the handler before the adapter cast.
                val categoryId = series as String? ?: return
                val callback = chips as HomeAdapter
                // Only focus gains are reported, and only when m_2.y0(categoryId) is false.
                if (hasFocus && !m_2.y0(categoryId)) {
                    // onFocused is nullable; with no callback set nothing happens.
                    callback.onFocused?.invoke(categoryId, index)
                }
            }
        }
    }

}
