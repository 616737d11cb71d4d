/*
 * Fills the live surf drawer's ON AIR rows. onCreateViewHolder inflates item_live_onair, and
 * onBindViewHolder fills each holder from the OnAirRow at its position. The row's isActive flag
 * picks between a lit look (LIVE label, cyan bar, progress, full opacity) and a dimmed one.
 */
package app.player

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.ui.RowBinder
import com.debridxtream.tv.R

/**
 * The ON AIR rows of the live surf drawer (was CardListAdapter mode 0). items must be a List of
 * OnAirRow before the adapter is queried, or the cast throws.
 */
class OnAirAdapter : RecyclerView.Adapter<OnAirViewHolder>() {
    /**
     * Assigning a new list does not notify the adapter, so rows change on screen only after a
     * notify call.
     */
    var items: List<OnAirRow> = emptyList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OnAirViewHolder =
                OnAirViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_live_onair, parent, false))

    override fun getItemCount(): Int = (this.items as List<*>).size

    override fun onBindViewHolder(holder: OnAirViewHolder, position: Int) {
            val rowHolder = holder as OnAirViewHolder
            val row = (this.items as List<*>)[position] as OnAirRow
            val progress = rowHolder.progressBar
            val active = row.isActive
            val context = rowHolder.itemView.context
            val density = context.resources.displayMetrics.density
            val logoFrame = rowHolder.logoContainer
            val logo = rowHolder.logoImage
            val logoFallback = rowHolder.logoText
            val name = row.name
            RowBinder.bind(logoFrame, logo, logoFallback, name, row.logoUrl)
            val nameView = rowHolder.nameText
            nameView.text = name
            val numberView = rowHolder.numText
            numberView.text = row.num
            val nowTitleView = rowHolder.nowText
            val nowTitle = row.nowTitle
            nowTitleView.text = nowTitle
            // A null or blank now title hides the line, leaving a channel without guide data with
            // just its name and number.
            nowTitleView.visibility = if (!nowTitle.isNullOrBlank()) View.VISIBLE else View.GONE
            rowHolder.liveText.visibility = if (active) View.VISIBLE else View.GONE
            rowHolder.onAirBar.setBackgroundColor(ContextCompat.getColor(context,
                    if (active) R.color.neon_cyan else android.R.color.transparent))
            // Progress is written only for active rows; inactive rows hide the bar, so a value
            // left from a recycled holder stays out of sight.
            progress.visibility = if (active) View.VISIBLE else View.GONE
            if (active) {
                progress.progress = row.progress
            }
            // Both branches set every alpha and colour, because holders are reused across active
            // and inactive rows: 1.0 for active, 0.6 for inactive.
            val alpha = if (active) 1.0f else 0.6f
            logoFrame.alpha = alpha
            nameView.setTextColor(ContextCompat.getColor(context,
                    if (active) R.color.live_osd_text_primary else R.color.live_osd_text_muted))
            nowTitleView.alpha = alpha
            numberView.alpha = alpha
    }
}
