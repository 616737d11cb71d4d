/*
 * Holds one EPG card's time, on-air, title and progress views, found once by id when the holder is
 * built, plus a time formatter passed in by whoever creates the holder.
 */
package app.live

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.debridxtream.tv.R
import java.text.SimpleDateFormat

class EpgCardViewHolder(view: View, val timeFormatter: SimpleDateFormat) : RecyclerView.ViewHolder(view) {
    val timeView = view.findViewById<TextView>(R.id.tv_epg_card_time)
    val onAirView = view.findViewById<TextView>(R.id.tv_epg_card_onair)
    val titleView = view.findViewById<TextView>(R.id.tv_epg_card_title)
    val progressBar = view.findViewById<ProgressBar>(R.id.pb_epg_card_progress)
}
