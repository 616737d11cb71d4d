package app.movie.detail

import android.graphics.Color
import android.view.View
import android.widget.TextView
import com.debridxtream.tv.R

/**
 * The movies tab's sort chips' focus (role 1 of app.series.ChipFocusListener2, moved): a focused
 * chip lights up; losing focus restores its selected or plain style.
 */
class VodSortChipFocusListener(
    private val owner: VodBrowseFragment,
    private val index: Int,
    private val options: Array<VodSortOption>,
) : View.OnFocusChangeListener {
    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        if (hasFocus) {
            val tv = v as TextView
            tv.setBackgroundResource(R.drawable.bg_vod_sort_chip_active)
            tv.setTextColor(Color.parseColor("#00F0FF"))
        } else {
            VodBrowseFragment.applySortChipStyle(v as TextView, options[index] == owner.selectedSortOption)
        }
    }
}
