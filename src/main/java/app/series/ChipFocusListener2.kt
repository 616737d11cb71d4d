package app.series

import android.graphics.Color
import android.view.View
import android.widget.TextView
import app.movie.detail.VodBrowseFragment
import app.movie.detail.VodSortOption
import app.ui2.HomeAdapter
import com.debridxtream.tv.R
import rl.m_2

// Split out of ChipFocusListener (kinds 1 and up): kind 1 VOD sort chips, any other kind reports a focused category.
// Out of the build until VodBrowseFragment has its sort chips and HomeAdapter joins.
class ChipFocusListener2(
    private val series: Any?,
    private val index: Int,
    private val kind: Int,
    private val chips: Any?
) : View.OnFocusChangeListener {

    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        when (kind) {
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
