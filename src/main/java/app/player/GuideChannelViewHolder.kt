/*
 * Holds the views of one live-guide channel row, each looked up once when the holder is created:
 * the name, the number, the logo cell with its image and text, and the programme timeline. The
 * holder also keeps the adapter it belongs to.
 */
package app.player

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.debridxtream.tv.R

/** One channel row of the live guide: name, number, logo cell and the programme timeline. */
class GuideChannelViewHolder(val adapter: GuideRowAdapter, view: View) : RecyclerView.ViewHolder(view) {
    val channelName: TextView = view.findViewById(R.id.guide_channel_name)
    val channelNumber: TextView = view.findViewById(R.id.guide_channel_num)
    val logoContainer: FrameLayout = view.findViewById(R.id.guide_logo)
    val logoImage: ImageView = view.findViewById(R.id.guide_logo_img)
    val logoText: TextView = view.findViewById(R.id.guide_logo_text)
    val timeline: FrameLayout = view.findViewById(R.id.guide_timeline)
}
