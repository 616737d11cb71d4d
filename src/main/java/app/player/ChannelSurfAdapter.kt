/*
 * Binds a list of ZapChannel rows for the live surf overlay. Each row gets its number, name,
 * initials or logo, a tinted glow, the EPG now-line and progress, a quality badge and a favourite
 * mark. Callers push every input at once through submitChannels, which stores them in the public
 * fields and repaints the list. onBindViewHolder then reads those fields row by row, so they must
 * be set together before a bind. Clicks and focus changes report the row's adapter index back
 * through the two callbacks, and a focus event is ignored if that index no longer fits the list.
 */
package app.player

import android.graphics.Color
import android.graphics.drawable.PaintDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.debridxtream.tv.R
import java.util.Locale

/**
 * Channel list of the live surf overlay.
 *
 * @property onChannelClick fired when a row is clicked.
 * @property onChannelFocus fired when a row takes focus.
 */
class ChannelSurfAdapter(
    private val onChannelFocus: (Int) -> Unit,
    @JvmField val onChannelClick: (Int) -> Unit,
) : RecyclerView.Adapter<SurfViewHolder>() {

    /** Colour of each row's category bar. */
    var highlightColor: Int = 0

    /**
     * Rows in display order; a row's index plus one is the number it shows.
     */
    var channels: List<ZapChannel> = emptyList()

    /** Index of the row to highlight. */
    var selectedIndex: Int = RecyclerView.NO_POSITION

    /**
     * Matched against each channel's streamId to show or hide the favourite icon.
     */
    var favoriteIds: Set<String> = emptySet()

    /** Keyed by `streamId`; absent entries just render without the Now line + progress pill. */
    var progressByChannel: Map<String, EpgRow> = emptyMap()

    /** Publish a new channel list, highlighted index, favourites and EPG progress, then repaint. */
    fun submitChannels(
        channels: List<ZapChannel>,
        selectedIndex: Int,
        favoriteIds: Set<String>,
        progressByChannel: Map<String, EpgRow>,
        highlightColor: Int,
    ) {
        this.channels = channels
        this.selectedIndex = selectedIndex
        this.favoriteIds = favoriteIds
        this.progressByChannel = progressByChannel
        this.highlightColor = highlightColor
        // The whole list is repainted because any of the five inputs can change every row.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SurfViewHolder =
        SurfViewHolder(
            this,
            LayoutInflater.from(parent.context).inflate(R.layout.item_live_surf_channel, parent, false),
        )

    override fun getItemCount(): Int = channels.size

    override fun onBindViewHolder(holder: SurfViewHolder, position: Int) {
        val channel = channels[position]
        // With the default NO_POSITION (-1), no index matches, so no row is highlighted.
        val isSelected = position == selectedIndex

        holder.catBar.setBackgroundColor(highlightColor)
        holder.catBar.alpha = if (isSelected) 1f else 0.5f

        // Zero-padded to at least three digits: index 0 shows 001, index 41 shows 042, index 999
        // shows 1000.
        holder.surfNum.text = String.format(Locale.US, "%03d", position + 1)
        holder.surfNum.setTextColor(
            ContextCompat.getColor(
                holder.itemView.context,
                if (isSelected) R.color.neon_cyan else R.color.live_osd_text_faint,
            ),
        )

        holder.channelName.text = channel.name
        holder.playingText.visibility = if (isSelected) View.VISIBLE else View.GONE
        // `activated` marks the highlighted row.
        holder.itemView.isActivated = isSelected

        // Initials first; a logo, when there is one, is loaded over them.
        val context = holder.itemView.context
        // The tint is the second entry of the name's palette; it colours the glow and is also
        // stored on the holder for the logo load.
        val tint = PosterPalette.paletteFor(channel.name)[1]
        holder.logoText.text = PosterPalette.toTag(channel.name)
        holder.logoText.visibility = View.VISIBLE
        // Reset the recycled view: hide the old logo, and clear any pending Glide load on
        // holder.clickListener so that an earlier row's image cannot land here.
        holder.logoImage.visibility = View.GONE
        holder.logoImage.setImageDrawable(null)
        Glide.with(context).clear(holder.clickListener)

        val density = holder.itemView.resources.displayMetrics.density
        // Glow alpha is 46 for a normal row and 46 × 1.9 = 87.4, truncated to 87, for the selected
        // row; it fades to fully transparent at glowEnd.
        val glowStart = Color.argb(
            (46 * (if (isSelected) 1.9f else 1.0f)).toInt().coerceIn(0, 255),
            Color.red(tint),
            Color.green(tint),
            Color.blue(tint),
        )
        val glowEnd = Color.argb(0, Color.red(tint), Color.green(tint), Color.blue(tint))
        val glow = PaintDrawable()
        glow.setCornerRadius(6.0f * density)
        glow.setShaderFactory(GradientShaderFactory(glowStart, glowEnd, 0))
        holder.wash.background = glow

        val logoUrl = channel.logoUrl
        // A null or blank URL keeps the initials. Otherwise the row's state is stored on the
        // holder before Glide loads into holder.clickListener.
        if (logoUrl != null && !logoUrl.isBlank()) {
            holder.tag = logoUrl
            holder.flag = isSelected
            holder.position = tint
            Glide.with(context).load(logoUrl).into(holder.clickListener)
        }

        val epg = progressByChannel[channel.streamId]
        holder.nowText.text = epg?.nowTitle
        // Hidden when the channel has no EPG entry or its title is null or blank.
        holder.nowText.visibility = if (epg?.nowTitle.isNullOrBlank()) View.GONE else View.VISIBLE

        // No entry, or a progress of 0 or less, hides both the bar and the time-left label.
        if (epg != null && epg.progress > 0) {
            holder.progressBar.visibility = View.VISIBLE
            holder.progressBar.setProgress(epg.progress)
            holder.leftText.visibility = if (epg.leftLabel.isNullOrBlank()) View.GONE else View.VISIBLE
            holder.leftText.text = epg.leftLabel
        } else {
            holder.progressBar.visibility = View.GONE
            holder.leftText.visibility = View.GONE
        }

        val quality = PosterPalette.resolutionLabel(channel.name)
        // A null label hides the badge. A label containing "4K" gets the 4K background, and every
        // other label gets the HD one.
        if (quality == null) {
            holder.qualityText.visibility = View.GONE
        } else {
            holder.qualityText.visibility = View.VISIBLE
            holder.qualityText.text = quality
            holder.qualityText.setBackgroundResource(
                if (quality.contains("4K")) R.drawable.bg_live_badge_quality_4k
                else R.drawable.bg_live_badge_quality_hd,
            )
        }

        holder.favIcon.visibility =
            if (channel.streamId in favoriteIds) View.VISIBLE else View.GONE

        // Both listeners capture this bind's position. The focus path rechecks it against
        // channels.indices because the list may have been replaced since the bind.
        holder.itemView.setOnClickListener { onChannelClick(position) }
        holder.itemView.setOnFocusChangeListener { _, focused ->
            if (focused && position in channels.indices) onChannelFocus(position)
        }
    }
}
