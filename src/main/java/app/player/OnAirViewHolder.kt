/*
 * Looks up each view of an on-air channel row once, so binding can reuse them. Every id must exist
 * in the item layout; otherwise construction fails, since each property is non-null.
 */
package app.player

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.debridxtream.tv.R

/** Holds the views of an on-air channel item. */
class OnAirViewHolder(v: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(v) {
    val onAirBar: View        = v.findViewById(R.id.onair_bar)
    val logoContainer: FrameLayout = v.findViewById(R.id.onair_logo)
    val logoText: TextView    = v.findViewById(R.id.onair_logo_text)
    val logoImage: ImageView  = v.findViewById(R.id.onair_logo_img)
    val nameText: TextView    = v.findViewById(R.id.onair_name)
    val liveText: TextView    = v.findViewById(R.id.onair_live)
    val nowText: TextView     = v.findViewById(R.id.onair_now)
    val progressBar: ProgressBar = v.findViewById(R.id.onair_progress)
    val numText: TextView     = v.findViewById(R.id.onair_num)
}
