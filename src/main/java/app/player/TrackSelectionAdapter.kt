/*
 * Binds each track name to a reused or newly inflated row, showing a check mark and a highlight
 * colour only on the row whose position equals selectedIndex.
 */
package app.player

import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import android.view.LayoutInflater
import com.debridxtream.tv.R
import java.util.ArrayList

// Lists track names and marks the selected one.
class TrackSelectionAdapter(
    val tracks: ArrayList<String>,
    val selectedIndex: Int,
    val onTrackSelected: (Int) -> Unit,
) : BaseAdapter() {
    override fun getCount(): Int = tracks.size

    override fun getItem(position: Int): Any = tracks[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // Rows are recycled, so visibility and colour are both set on every call; skipping either
        // would leave a mark from the row's previous position.
        val row = convertView ?: LayoutInflater.from(parent.context).inflate(R.layout.item_track_selection_row, parent, false)
        val trackName = row.findViewById<TextView>(R.id.tv_track_name)
        val checkmark = row.findViewById<ImageView>(R.id.iv_track_check)
        val isSelected = position == selectedIndex
        trackName.text = tracks[position]
        // INVISIBLE rather than GONE keeps the check mark's space so names stay aligned, and a
        // selectedIndex outside the list, such as -1, marks no row.
        checkmark.visibility = if (isSelected) View.VISIBLE else View.INVISIBLE
        trackName.setTextColor(
            ContextCompat.getColor(
                row.context,
                if (isSelected) R.color.neon_cyan else R.color.stremio_text_primary,
            ),
        )
        return row
    }
}
