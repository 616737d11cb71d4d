/*
 * Binds a list of EpgEntity programmes into the phone guide's rows. onCreateViewHolder inflates
 * each row into a ProgramViewHolder that keeps a link back to this adapter, and onBindViewHolder
 * then fills in the start time, title, length in minutes, the badge and, for the programme on air,
 * a progress bar. Callers must set content to a List<EpgEntity> and keep a GuideFragment in items,
 * because binding casts both.
 */
package app.guide2

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.debridxtream.tv.R
import com.renvalor.debridxtreamiptv.data.local.entity.EpgEntity
import java.util.Date

/**
 * The phone guide's programme list (split out of PhoneListAdapter, where it was mode 2): start,
 * title, duration, the now/next badge and the progress of what airs now.
 */
class ProgramListAdapter(owner: GuideFragment) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /** The programmes shown. */
    var content: Any = emptyList<Any>()
    /** The owning GuideFragment. */
    var items: Any = owner

    /**
     * The list is cast again on each call, so any content that is not a List throws here.
     */
    override fun getItemCount(): Int = (content as List<*>).size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, itemPosition: Int) {
        var str = ""
                val program = holder as ProgramViewHolder
                val programmes = content as List<EpgEntity>
                val programme = programmes.get(itemPosition)
                // This is the row above, not the row below. At position 0 getOrNull gives null, so
                // the first row gets a badge only if it is playing itself.
                val programme2 = programmes.getOrNull(
                    itemPosition.minus(1)
                )
                val progressBar = program.progress
                val textView = program.badgeView
                val itemView = program.itemView
                val context3 = itemView.context
                val textView2 = program.timeView
                val timeFormat = GuideFragment.timeFormat
                textView2.setText(
                    timeFormat.format(
                        Date(
                            programme.start
                        )
                    )
                )
                val textView3 = program.titleView
                val title = programme.title
                textView3.setText(title ?: str)
                val textView4 = program.durationView
                // The length comes from whole-minute integer division of milliseconds. For
                // example, a stop 5,459,999 ms after the start gives 90, not 91.
                textView4.setText(
                    context3.getString(
                        R.string.f_minutes_upper,
                        (
                            (
                                programme.stop -
                                    programme.start
                                ) / 60000L
                            ).toInt()
                    )
                )
                val isPlaying = programme.isPlaying
                val nextHasPlaying = programme2 != null && programme2.isPlaying
                // The badge shows only on the playing row and the row right after it. With rows A
                // (playing), B and C, A reads "now", B reads "next" and C has no badge.
                textView.setVisibility(if (!isPlaying && !nextHasPlaying) View.GONE else View.VISIBLE)
                val adapter = program.adapter
                // The badge text comes from the GuideFragment that the holder's adapter keeps in
                // items. It is set even when the badge is hidden.
                textView.setText(
                    (adapter.items as GuideFragment).getString(
                        if (isPlaying) R.string.phone_now_badge else R.string.phone_next_badge
                    )
                )
                val badgeColor = if (isPlaying) R.color.phone_cyan else R.color.phone_text_secondary
                textView.setTextColor(ContextCompat.getColor(context3, badgeColor))
                val timeColor = if (isPlaying) R.color.phone_cyan else R.color.phone_text_secondary
                textView2.setTextColor(ContextCompat.getColor(context3, timeColor))
                val rowBackground = if (isPlaying) R.drawable.bg_phone_row_playing else R.drawable.bg_phone_row_default
                itemView.setBackgroundResource(rowBackground)
                progressBar.setVisibility(if (isPlaying) View.VISIBLE else View.GONE)
                if (isPlaying) {
                    val progDuration = programme.stop - programme.start
                    // A duration of zero or less becomes 1 ms, so the division below never divides
                    // by zero.
                    val safeDuration = if (progDuration < 1L) 1L else progDuration
                    val elapsed = System.currentTimeMillis() - programme.start
                    // For a programme from 0 to 3,600,000 ms and a clock at 900,000, the result is
                    // 25. A clock before the start gives a negative value and one after the stop
                    // gives more than 100, and coerceIn clamps both.
                    val progressPercent = (elapsed * 100 / safeDuration).toInt()
                    progressBar.setProgress(
                        progressPercent.coerceIn(
                            0,
                            100
                        )
                    )
                }
    }

    override fun onCreateViewHolder(parent: ViewGroup, attachedViewType: Int): RecyclerView.ViewHolder {
                // attachToRoot is false because RecyclerView adds the row to the parent itself.
                val inflate3 = LayoutInflater.from(parent.context).inflate(R.layout.item_phone_guide_row, parent, false)
                return ProgramViewHolder(this, inflate3)
    }
}
