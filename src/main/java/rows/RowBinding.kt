package rows

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.debridxtream.tv.R

/** Layout item_stream_option: a stream option of the v2 series screen's streams panel. */
class RowBinding(@JvmField val root: LinearLayout, val name: TextView, val meta: TextView) {
    companion object {
        fun inflate(parent: ViewGroup): RowBinding {
            val root = LayoutInflater.from(parent.context).inflate(R.layout.item_stream_option, parent, false) as LinearLayout
            return RowBinding(root, root.findViewById(R.id.tv_option_name), root.findViewById(R.id.tv_option_meta))
        }
    }
}
