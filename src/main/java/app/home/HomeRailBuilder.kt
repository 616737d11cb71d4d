/*
 * Fills a horizontal LinearLayout with one of four home lists from a HomeUiState, chosen by kind:
 * continue-watching tiles, top-10 movie or series posters from createPosterCard, or recent live
 * channels. The argument must be the LinearLayout, and the result is always Unit. Rows are
 * inflated without attaching and then added, and nothing is removed first, so a second call on the
 * same rail appends duplicates.
 */
package app.home

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.bumptech.glide.Glide
import com.debridxtream.tv.R

class HomeRailBuilder(
    private val homeState: HomeUiState,
    private val host: HomePhoneFragment,
    private val kind: Int
) : Function1<Any?, Any?> {
    override fun invoke(rail: Any?): Any? {
        val rail = rail as LinearLayout
        when (kind) {
            0 -> {
                for (item in homeState.continueWatching) {
                    val view = host.uiInflater.inflate(R.layout.item_phone_continue, rail, false)
                    view.findViewById<TextView>(R.id.phone_cw_title).text = item.title
                    view.findViewById<TextView>(R.id.phone_cw_time).text = "${HomePhoneFragment.formatDuration(item.position)} / ${HomePhoneFragment.formatDuration(item.duration)}"
                    // Percent watched: position 1500 with duration 6000 gives 150000 / 6000 = 25.
                    // A zero duration shows 0 instead of dividing by zero, and a position past the
                    // end is clamped to 100.
                    view.findViewById<ProgressBar>(R.id.phone_cw_progress).progress = if (item.duration > 0) ((item.position * 100) / item.duration).toInt().coerceIn(0, 100) else 0
                    view.findViewById<View>(R.id.phone_cw_sub).visibility = View.GONE
                    // Uses the backdrop and falls back to the poster when the backdrop is null.
                    Glide.with(host)
                        .load(item.backdropUrl ?: item.posterUrl)
                        .centerCrop()
                        .into(view.findViewById<ImageView>(R.id.phone_cw_image))
                    // Only the inner tile is clickable; with kind 2, ClickDispatcher resumes the
                    // item through the router.
                    view.findViewById<View>(R.id.phone_cw_tile)
                        .setOnClickListener(ClickDispatcher(2, host, item))
                    rail.addView(view)
                }
            }
            1 -> {
                for (movie in homeState.top10Movies) {
                    rail.addView(host.createPosterCard(rail, movie))
                }
            }
            2 -> {
                for (series in homeState.top10Series) {
                    rail.addView(host.createPosterCard(rail, series))
                }
            }
            else -> {
                for (channel in homeState.recentLiveChannels) {
                    val channelView = host.uiInflater.inflate(R.layout.item_phone_channel, rail, false)
                    channelView.findViewById<TextView>(R.id.phone_channel_name).text = channel.channelName
                    Glide.with(host)
                        .load(channel.channelLogo)
                        .fitCenter()
                        .into(channelView.findViewById<ImageView>(R.id.phone_channel_logo))
                    // Kind 1 makes ClickDispatcher play this channel through the router.
                    channelView.setOnClickListener(ClickDispatcher(1, host, channel))
                    rail.addView(channelView)
                }
            }
        }
        return Unit
    }
}
