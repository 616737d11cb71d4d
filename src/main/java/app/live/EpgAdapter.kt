/*
 * Binds EPG programme entries to cards. On each bind it compares the programme's start and stop
 * with the current clock to class it as live, past or upcoming. It then sets the time range,
 * title, width, colours, font, fade and progress bar to match. One time formatter made by the
 * adapter is shared with every holder it creates, and each card forwards clicks and key presses to
 * the constructor's listener and key handler.
 */
package app.live

import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import app.home.ClickDispatcher
import app.player.KeyHandler
import app.series.ItemDiffCallback
import app.ui.KeyEventHandler
import app.ui2.FontLoader
import com.debridxtream.tv.R
import com.renvalor.debridxtreamiptv.data.local.entity.EpgEntity
import g0.e_2
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

class EpgAdapter(
    val programClickListener: t4.t_2,
    val keyHandler: KeyEventHandler
) : s4.g0_2<EpgEntity, s4.n1_2>(DIFF_CALLBACK) {

    val timeFormat = SimpleDateFormat("HH:mm", Locale.getDefault())

    init {
        v(true)
    }

    companion object {
        val DIFF_CALLBACK = ItemDiffCallback(13)
    }

    /**
     * Uses the start time as the row key, so two programmes starting at the same millisecond share
     * one key.
     */
    override fun d(position: Int): Long {
        return x(position).start
    }

    override fun m(holder: s4.n1_2, position: Int) {
        val h = holder as EpgCardViewHolder
        val item = x(position)
        val format = h.timeFormat
        val timeText = h.timeText
        val progressBar = h.progressBar
        val titleText = h.titleText
        val onProgramClick = programClickListener
        val itemView = h.a
        val context = itemView.context
        val now = System.currentTimeMillis()
        val start = item.start
        // Live means start <= now < stop; e.g. start 10:00, stop 11:00 and now 11:00 give isLive
        // false and isPast true.
        val isLive = now < item.stop && start <= now
        val isPast = item.stop <= now

        timeText?.text = context.getString(
            R.string.livev2_epg_time_range,
            format.format(Date(item.start)),
            format.format(Date(item.stop))
        )
        if (titleText != null) {
            titleText.text = item.title?.takeIf { !it.isBlank() }
                ?: context.getString(R.string.epg_no_info)
        }
        h.liveIndicator?.visibility = if (isLive) View.VISIBLE else View.GONE

        val layoutParams = itemView.layoutParams
        if (layoutParams != null) {
            // On horizontal strips, programmes of an hour or more get a wider card
            layoutParams.width = if (context.resources.getBoolean(R.bool.epg_strip_is_horizontal)) {
                // E.g. at density 3.0 a 60-minute programme is 145 × 3 = 435 px wide and a
                // 59-minute one 330 px; negative durations clamp to 0 and get the narrow width.
                val duration = item.stop - item.start
                ((if (TimeUnit.MILLISECONDS.toMinutes(duration.coerceAtLeast(0L)) >= 60L) 145.0f else 110.0f) *
                    context.resources.displayMetrics.density).toInt()
            } else {
                ViewGroup.LayoutParams.MATCH_PARENT
            }
        }
        itemView.layoutParams = layoutParams
        itemView.isActivated = isLive

        titleText?.setTextColor(
            e_2.getColor(context, if (isLive) R.color.stremio_text_primary else R.color.stremio_text_secondary)
        )
        timeText?.setTextColor(
            e_2.getColor(context, if (isLive) R.color.stremio_cyan else R.color.stremio_text_faint)
        )
        itemView.alpha = if (isPast) 0.55f else 1.0f
        titleText?.setTextSize(TypedValue.COMPLEX_UNIT_SP, if (isLive) 8.0f else 7.0f)
        if (titleText != null) {
            FontLoader.setFont(if (isLive) R.font.outfit_bold else R.font.outfit_semibold, titleText)
        }

        if (isLive) {
            // A duration of at least 1 ms avoids division by zero, and clamping elapsed to [0,
            // duration] keeps progress within 0..100; e.g. 15 minutes into an hour gives 900000 ×
            // 100 / 3600000 = 25.
            val duration = (item.stop - item.start).coerceAtLeast(1L)
            val elapsed = (now - item.start).coerceIn(0L, duration)
            progressBar?.progress = (elapsed * 100 / duration).toInt()
            progressBar?.visibility = View.VISIBLE
        } else {
            progressBar?.visibility = View.GONE
        }

        // Both listeners are replaced on every bind, so a recycled card acts on the item just
        // bound.
        itemView.setOnClickListener(ClickDispatcher(8, onProgramClick, item))
        itemView.setOnKeyListener(KeyHandler(5, h, keyHandler))
    }

    override fun o(parent: ViewGroup, viewType: Int): s4.n1_2 {
        val view = a2.a_2.f(parent, R.layout.item_livev2_epg_card, parent, false)
        return EpgCardViewHolder(view, timeFormat)
    }
}
