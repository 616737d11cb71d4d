package app.series

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Focus styling of a filter chip ([kind] 2, the sources' size chips): a focused chip grows a little;
 * a chip keeps the selected look it was bound with ([selected]).
 */
class FocusChangeListener(val holder: RecyclerView.ViewHolder, val selected: Boolean, val kind: Int) : View.OnFocusChangeListener {
    override fun onFocusChange(v: View, hasFocus: Boolean) {
        val scale = if (hasFocus) 1.08f else 1f
        v.animate().scaleX(scale).scaleY(scale).setDuration(120).start()
        v.isSelected = selected
    }
}
