/*
 * Holds the Live TV screen's channel list together with its optional EPG strip list and subtitle
 * view.
 */
package app.live

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/**
 * View references for the Live TV screen.
 */
data class LiveViews(
    val rvChannels: RecyclerView,
    val rvEpgStrip: RecyclerView?,
    val tvEpgStripSubtitle: TextView?
) {
    override fun toString(): String =
        "Views(rvChannels=$rvChannels, rvEpgStrip=$rvEpgStrip, tvEpgStripSubtitle=$tvEpgStripSubtitle)"
}
