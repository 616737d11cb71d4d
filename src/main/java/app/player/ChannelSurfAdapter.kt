package app.player

import android.graphics.Color
import android.graphics.drawable.PaintDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.images.LogoUrls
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
    private val onChannelClick: (ZapChannel) -> Unit,
    private val onChannelFocus: (ZapChannel) -> Unit,
) : RecyclerView.Adapter<SurfViewHolder>() {

    /** Colour of each row's category bar. */
    var highlightColor: Int = 0

    var channels: List<ZapChannel> = emptyList()

    /** Index of the row to highlight. */
    var selectedIndex: Int = RecyclerView.NO_POSITION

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
        // A single full rebind follows, since any of these fields can change every row.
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
        val isSelected = position == selectedIndex

        holder.catBar.setBackgroundColor(highlightColor)
        holder.catBar.alpha = if (isSelected) 1f else 0.5f

        // Numbers are 1-based and zero-padded to three digits, so position 6 shows 007. Locale.US
        // keeps the digits ASCII.
        holder.number.text = String.format(Locale.US, "%03d", position + 1)
        holder.number.setTextColor(
            ContextCompat.getColor(
                holder.itemView.context,
                if (isSelected) R.color.neon_cyan else R.color.live_osd_text_faint,
            ),
        )

        holder.name.text = channel.name
        holder.playing.visibility = if (isSelected) View.VISIBLE else View.GONE
        // `activated` marks the highlighted row.
        holder.itemView.isActivated = isSelected

        // Initials first; a logo, when there is one, is loaded over them.
        val context = holder.itemView.context
        val tint = PosterPalette.colors(channel.name)[1]
        holder.initials.text = PosterPalette.initials(channel.name)
        // Holders are recycled, so the previous channel's initials, logo and pending Glide load
        // are reset before binding.
        holder.initials.visibility = View.VISIBLE
        holder.logo.visibility = View.GONE
        holder.logo.setImageDrawable(null)
        Glide.with(context).clear(holder.logoTarget)

        val density = holder.itemView.resources.displayMetrics.density
        // Glow alpha is 46 for a normal row and 46 × 1.9 = 87 for the selected one; coerceIn keeps
        // it within 0–255.
        val glowStart = Color.argb(
            (46 * (if (isSelected) 1.9f else 1.0f)).toInt().coerceIn(0, 255),
            Color.red(tint),
            Color.green(tint),
            Color.blue(tint),
        )
        // The end colour is the same tint at zero alpha, so the glow fades out.
        val glowEnd = Color.argb(0, Color.red(tint), Color.green(tint), Color.blue(tint))
        val glow = PaintDrawable()
        glow.setCornerRadius(6.0f * density)
        glow.setShaderFactory(GradientShaderFactory(glowStart, glowEnd, 0))
        holder.glow.background = glow

        val logoUrl = LogoUrls.resolve(channel.logo)
        // A null or blank logo URL leaves the initials visible; the holder's logo fields are set
        // only when a load starts.
        if (logoUrl != null && !logoUrl.isBlank()) {
            holder.logoUrl = logoUrl
            holder.logoSelected = isSelected
            holder.logoColor = tint
            Glide.with(context).load(logoUrl).g().into(holder.logoTarget)
        }

        val epg = progressByChannel[channel.streamId]
        holder.now.text = epg?.nowTitle
        holder.now.visibility = if (epg?.nowTitle.isNullOrBlank()) View.GONE else View.VISIBLE

        // A progress of zero or less hides both the pill and the time-left label, even when a
        // label is present.
        if (epg != null && epg.progress > 0) {
            holder.progress.visibility = View.VISIBLE
            holder.progress.setProgress(epg.progress)
            holder.left.visibility = if (epg.leftLabel.isNullOrBlank()) View.GONE else View.VISIBLE
            holder.left.text = epg.leftLabel
        } else {
            holder.progress.visibility = View.GONE
            holder.left.visibility = View.GONE
        }

        val quality = PosterPalette.resolutionLabel(channel.name)
        if (quality == null) {
            holder.quality.visibility = View.GONE
        } else {
            holder.quality.visibility = View.VISIBLE
            holder.quality.text = quality
            holder.quality.setBackgroundResource(
                if (quality.contains("4K")) R.drawable.bg_live_badge_quality_4k
                else R.drawable.bg_live_badge_quality_hd,
            )
        }

        holder.favorite.visibility =
            if (channel.streamId in favoriteIds) View.VISIBLE else View.GONE

        holder.itemView.setOnClickListener { onChannelClick(channels[position]) }
        // The focus listener ignores a position that is no longer in the current list.
        holder.itemView.setOnFocusChangeListener { _, focused ->
            if (focused) channels.getOrNull(position)?.let { onChannelFocus(it) }
        }
    }
}
