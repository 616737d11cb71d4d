/*
 * Renders an EPG grid in a RecyclerView. Each row shows a channel's name, number and logo, then
 * lays out that channel's programmes as positioned cells in a timeline, with a vertical now-line.
 * Cell positions come from fractions of viewportWidth, and emphasis comes from selectedRow and
 * selectedShow. Callers set these plain fields and the items list directly. None of the setters
 * notify the adapter, so rows only change when they are rebound.
 */
package app.player

import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ui.RowBinder
import com.debridxtream.tv.R

class GuideRowAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var items: List<GuideRow> = emptyList()
    /**
     * Pixel width that every fraction is scaled by. While it is 0 or less, bound rows get no
     * programme cells and no now-line.
     */
    var viewportWidth: Int = 0
    /**
     * Row index that gets focus emphasis. selectedShow below is only checked on the row whose
     * position equals this.
     */
    var selectedRow: Int = 0
    var selectedShow: Int = 0

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_live_guide_row, parent, false)
        return GuideChannelViewHolder(this, view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // onCreateViewHolder only ever builds GuideChannelViewHolder, so this cast holds for every
        // holder this adapter binds.
        with(holder as GuideChannelViewHolder ) {
            val row = items[position]
            channelName.text = row.name
            channelNumber.text = row.num
            // ── Logo + NOW-LINE fraction ──
            val logoUrl = row.logoUrl
            val nowLineFrac = row.nowLineFrac
            val ctx = itemView.context
            val density = ctx.resources.displayMetrics.density
            RowBinder.bind(logoContainer, logoImage, logoText, row.name, logoUrl)
            // ── Focus emphasis ──
            val isSelected = position == selectedRow
            // The playing channel's name colour wins over selection, so an active row keeps the
            // cyan colour whether or not it is selected.
            channelName.setTextColor(
                androidx.core.content.ContextCompat.getColor(
                    ctx,
                    when {
                        row.isActiveChannel -> R.color.neon_cyan
                        isSelected          -> R.color.live_osd_text_primary
                        else                -> R.color.live_osd_text_soft
                    },
                )
            )
            // Subtle row wash when focused.
            itemView.setBackgroundColor(
                if (isSelected) 0x1400F0FF else 0x00000000,
            )
            // ── Program cells ──
            timeline.removeAllViews()
            val total = viewportWidth
            // The cells are cleared first, so a recycled row never keeps an earlier channel's
            // programmes. With no width yet, binding stops here and the timeline stays empty.
            if (total <= 0) return
            val inflater = LayoutInflater.from(ctx)
            val cellVPad = (3 * density).toInt()
            row.shows.forEachIndexed { i, show ->
                val isFiller = show.isFiller
                val isCurrent = show.isCurrent
                val timeLabel = show.timeLabel
                // Example: leftFrac 0.25 in an 800px viewport gives a 200px left margin. A
                // negative result is clamped to 0.
                val left = (show.leftFrac * total).toInt().coerceAtLeast(0)
                // The width never drops below 10dp. At density 2, widthFrac 0.01 of 800px is 8px,
                // which is raised to 20px so short programmes stay visible.
                val w = (show.widthFrac * total).toInt().coerceAtLeast((10 * density).toInt())
                val isFocused = isSelected && i == selectedShow
                val cell = inflater.inflate(R.layout.item_live_guide_show, timeline, false)
                val title = cell.findViewById<TextView>(R.id.guide_show_title)
                val time = cell.findViewById<TextView>(R.id.guide_show_time)
                title.text = show.title
                time.text = timeLabel
                // An empty time label takes the time view out of the layout instead of leaving a
                // blank gap.
                time.visibility = if (timeLabel.isEmpty()) View.GONE else View.VISIBLE
                // Only filler, current or focused cells get a title colour set here. Because each
                // cell is freshly inflated, other cells keep the layout's own colour.
                if (isFiller) {
                    title.setTextColor(androidx.core.content.ContextCompat.getColor(ctx, R.color.live_osd_text_faint))
                } else if (isCurrent || isFocused) {
                    title.setTextColor(androidx.core.content.ContextCompat.getColor(ctx, R.color.live_osd_text_primary))
                    time.setTextColor(androidx.core.content.ContextCompat.getColor(ctx, R.color.neon_cyan))
                }
                // Fill and stroke both take the first matching case. A filler cell therefore keeps
                // its filler look even when focused, and focus outranks the current-programme
                // look.
                val fill = when {
                    isFiller  -> 0x03FFFFFF
                    isFocused -> 0x2400F0FF
                    isCurrent -> 0x1400F0FF
                    else      -> 0x06FFFFFF
                }
                val stroke = when {
                    isFiller  -> 0x0AFFFFFF
                    isFocused -> 0xFF00F0FF.toInt()
                    isCurrent -> 0x4000F0FF
                    else      -> 0x12FFFFFF
                }
                // The focused cell gets a 2dp border; every other cell gets 1dp.
                val strokeW = if (isFocused) (2 * density).toInt() else (1 * density).toInt()
                cell.background = GradientDrawable().apply {
                    shape = GradientDrawable.RECTANGLE
                    cornerRadius = 4.5f * density
                    setColor(fill)
                    setStroke(strokeW, stroke)
                }
                val lp = FrameLayout.LayoutParams(w, FrameLayout.LayoutParams.MATCH_PARENT).apply {
                    leftMargin = left
                    topMargin = cellVPad
                    bottomMargin = cellVPad
                }
                timeline.addView(cell, lp)
            }
            // ── NOW LINE ──
            if (nowLineFrac in 0f..1f) {
                // The now-line is added only for fractions in 0..1, so a time outside the visible
                // window draws no line. Example: 0.5 over 800px puts the 2dp strip at 400px. It is
                // added after the cells, so it draws on top of them.
                val line = View(ctx).apply { setBackgroundColor(0x5900F0FF.toInt()) }
                val lp = FrameLayout.LayoutParams((2 * density).toInt(), FrameLayout.LayoutParams.MATCH_PARENT).apply {
                    leftMargin = (nowLineFrac * total).toInt()
                }
                timeline.addView(line, lp)
            }
        }
    }
}
