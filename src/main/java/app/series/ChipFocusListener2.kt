package app.series

import android.graphics.Color
import android.view.View
import android.widget.TextView
import app.ui2.HomeAdapter
import com.debridxtream.tv.R
import rl.m_2

// Split out of ChipFocusListener (kinds 1 and up): any kind reports a focused category (kind 1, the VOD
// sort chips, moved to app.movie.detail.VodSortChipFocusListener). Out of the build until HomeAdapter joins.
class ChipFocusListener2(
    private val series: Any?,
    private val index: Int,
    private val kind: Int,
    private val chips: Any?
) : View.OnFocusChangeListener {

    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        when (kind) {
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
