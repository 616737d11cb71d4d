/*
 * Caches the views of one channel-surf row, each found by id once when the holder is built so
 * binding code does not search the view tree again. The position, flag and tag fields are mutable
 * and start at 0, false and null.
 */
package app.player

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.debridxtream.tv.R

class SurfViewHolder(
    @JvmField val backingType: ChannelSurfAdapter,
    itemView: View,
) : RecyclerView.ViewHolder(itemView) {
    /**
     * Each lookup is assigned to a non-null property, so a layout missing one of these ids fails
     * with NullPointerException at construction.
     */
    @JvmField val catBar: View = itemView.findViewById(R.id.surf_cat_bar)
    @JvmField val surfNum: TextView = itemView.findViewById(R.id.surf_num)
    @JvmField val wash: View = itemView.findViewById(R.id.surf_wash)
    @JvmField val logoImage: ImageView = itemView.findViewById(R.id.surf_logo_img)
    @JvmField val logoText: TextView = itemView.findViewById(R.id.surf_logo_text)
    @JvmField val channelName: TextView = itemView.findViewById(R.id.surf_name)
    @JvmField val playingText: TextView = itemView.findViewById(R.id.surf_playing)
    @JvmField val nowText: TextView = itemView.findViewById(R.id.surf_now)
    @JvmField val progressBar: ProgressBar = itemView.findViewById(R.id.surf_progress)
    @JvmField val leftText: TextView = itemView.findViewById(R.id.surf_left)
    @JvmField val qualityText: TextView = itemView.findViewById(R.id.surf_quality)
    @JvmField val favIcon: ImageView = itemView.findViewById(R.id.surf_fav)
    /**
     * One PosterTarget, built with this holder and 0, is kept for the holder's whole life.
     */
    @JvmField val clickListener: PosterTarget = PosterTarget(this, 0)
    @JvmField var position: Int = 0
    @JvmField var flag: Boolean = false
    @JvmField var tag: String? = null

    init {
        val logo: FrameLayout = itemView.findViewById(R.id.surf_logo)
    }
}
