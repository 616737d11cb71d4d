/*
 * Binds a paged list of live streams to channel rows. Each bind reads the stream itself plus four
 * lookups from bindings, reached through the holder's own adapter: the server URL for the logo,
 * the current and next guide entries, favourite state and the playing stream id. Every view state
 * is set in both branches, because rows are recycled and would otherwise keep another channel's
 * text, colours or listeners. Taps go to StreamClickListener with a code per target, and a long
 * press goes to actions.onOverflow.
 */
package app.guide2

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.DiffUtil
import com.bumptech.glide.Glide
import com.debridxtream.tv.R
import com.renvalor.debridxtreamiptv.data.local.entity.EpgEntity
import com.renvalor.debridxtreamiptv.data.model.XtreamStream
import com.renvalor.debridxtreamiptv.data.model.toAbsoluteUrl
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class ChannelAdapter(@JvmField val actions: Actions, val bindings: Facts) :
    PagingDataAdapter<XtreamStream, ChannelViewHolder>(diffCallback) {

    override fun onBindViewHolder(holder: ChannelViewHolder, position: Int) {
        // getItem gives null for a placeholder that paging has not loaded yet; such a row is left
        // as it was.
        val stream = getItem(position) ?: return
        val row = holder.row
        val starView = holder.starView
        val owner = holder.adapter
        val context = holder.itemView.context
        holder.name.text = stream.name ?: ""
        // A missing, zero or negative channel number shows as blank.
        holder.number.text = stream.num?.takeIf { it > 0 }?.toString() ?: ""

        // A blank icon string is treated as no icon before it is made absolute against the server
        // URL.
        val iconUrl = stream.stream_icon?.takeIf { !it.isBlank() }
        val callbacks = owner.bindings
        val logoUrl = iconUrl.toAbsoluteUrl(callbacks.serverUrl.invoke() as String?)
        if (logoUrl == null) {
            // Clearing the drawable keeps a recycled row from showing an earlier channel's logo.
            holder.logo.setImageDrawable(null)
            holder.logo.visibility = View.GONE
            // Example for the fallback below: the name "|EN| Morning News HD" with no number loses
            // the tag, splits into Morning, News and HD, keeps two words and shows "MN"; a name
            // made only of tags or symbols shows "TV".
            holder.logoFallback.visibility = View.VISIBLE
            // No logo: show the channel number, else up to two initials of the name without |...| tags.
            holder.logoFallback.text =
                stream.num?.takeIf { it > 0 }?.toString()
                    ?: (stream.name ?: "")
                        .replace(Regex("\\|[^|]*\\|"), " ")
                        .trim()
                        .split(' ')
                        .filter { !it.isBlank() }
                        .take(2)
                        .mapNotNull { word -> word.firstOrNull { it.isLetterOrDigit() }?.uppercaseChar() }
                        .joinToString("")
                        .ifBlank { "TV" }
        } else {
            holder.logo.visibility = View.VISIBLE
            holder.logoFallback.visibility = View.GONE
            // fitCenter scales the whole logo inside the view without cropping.
            Glide.with(holder.logo).load(logoUrl).fitCenter().into(holder.logo)
        }

        // The epg lookup is expected to return a Pair of the current and next entries, and either
        // may be null.
        val (current, next) = callbacks.epg.invoke(stream) as Pair<EpgEntity?, EpgEntity?>
        // Without a current programme the row shows the no-guide text in the muted colour, an
        // empty disabled bar and no next line, and drops any tap listener a previous binding set.
        if (current == null) {
            holder.nowTitle.text = context.getString(R.string.phone_no_guide_data)
            holder.nowTitle.setTextColor(ContextCompat.getColor(context, R.color.phone_text_muted))
            holder.progress.progress = 0
            holder.progress.isEnabled = false
            holder.nextTitle.text = ""
            holder.nowTitle.setOnClickListener(null)
            holder.nowTitle.isClickable = false
        } else {
            // The start time uses HH:mm in the device time zone, so a programme starting at 20:00
            // titled News reads "20:00 News".
            holder.nowTitle.text = timeFormat.format(Date(current.start)) + " " + (current.title ?: "")
            holder.nowTitle.setTextColor(ContextCompat.getColor(context, R.color.phone_text_primary))
            holder.progress.isEnabled = true
            // Progress is the elapsed share in percent: start 20:00, stop 21:00, now 20:15 gives
            // 900000 * 100 / 3600000 = 25. A zero or negative duration shows 0 instead of dividing
            // by zero, and coerceIn keeps times before start or after stop within 0 to 100.
            val duration = current.stop - current.start
            holder.progress.progress =
                if (duration <= 0L) {
                    0
                } else {
                    ((System.currentTimeMillis() - current.start) * 100 / duration).toInt().coerceIn(0, 100)
                }
            // The next line shows the badge text and the next start time only, not its title; with
            // no next entry it is blank.
            holder.nextTitle.text =
                next?.let {
                    "${context.getString(R.string.phone_next_badge)} ${timeFormat.format(Date(it.start))}"
                } ?: ""
            holder.nowTitle.isClickable = true
            // Only a row with guide data makes the now line tappable, passing code 3.
            holder.nowTitle.setOnClickListener(StreamClickListener(owner, stream, 3))
        }

        // isFavourite must return a Boolean; the filled star is tinted amber, the outline star
        // muted.
        val favorite = callbacks.isFavourite.invoke(stream) as Boolean
        starView.setImageResource(if (favorite) R.drawable.ic_live_star_filled else R.drawable.ic_live_star)
        starView.setColorFilter(
            ContextCompat.getColor(context, if (favorite) R.color.phone_amber else R.color.phone_text_muted)
        )
        // A row counts as playing only when a playing id exists and equals this stream's id, so a
        // null id marks no row.
        val playing =
            callbacks.playingStreamId.invoke() != null && callbacks.playingStreamId.invoke() == stream.stream_id
        row.setBackgroundResource(
            if (playing) R.drawable.bg_phone_row_playing else R.drawable.bg_phone_row_default
        )
        holder.name.setTextColor(
            ContextCompat.getColor(context, if (playing) R.color.phone_cyan else R.color.phone_text_primary)
        )
        // The row tap, star and overflow pass codes 0, 1 and 2 to StreamClickListener.
        row.setOnClickListener(StreamClickListener(owner, stream, 0))
        // Returning true consumes the long press, so no click follows it.
        row.setOnLongClickListener {
            owner.actions.onOverflow.invoke(stream)
            true
        }
        starView.setOnClickListener(StreamClickListener(owner, stream, 1))
        holder.overflowView.setOnClickListener(StreamClickListener(owner, stream, 2))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChannelViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_phone_channel_row, parent, false)
        // The holder keeps this adapter, which onBindViewHolder reads back as owner for bindings
        // and actions.
        return ChannelViewHolder(this, view)
    }

    companion object {
        /**
         * One formatter is shared by all rows; Locale.ROOT keeps the 24-hour digits independent of
         * the device language.
         */
        private val timeFormat = SimpleDateFormat("HH:mm", Locale.ROOT)

        private val diffCallback = object : DiffUtil.ItemCallback<XtreamStream>() {
            // Items match by stream_id, so a stream whose other fields change is rebound in place
            // rather than replaced; contents compare with equals.
            override fun areItemsTheSame(a: XtreamStream, b: XtreamStream) = a.stream_id == b.stream_id
            override fun areContentsTheSame(a: XtreamStream, b: XtreamStream) = a == b
        }
    }
}
