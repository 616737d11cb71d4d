/*
 * Writes EPG data for a live-TV session into one of two targets. When `host.liveOsd` exists,
 * `bind` updates that overlay's now-playing title, description and zap line and then stops.
 * Otherwise, if `host.fallbackOverlay` exists, it fills the nullable status, title, time, progress
 * and three upcoming-row views, skipping any view that is null. `lastState` keeps the last state
 * passed in, and `chipState` and `visibility` track the card's state. `isShowing` is derived from
 * the host's EPG overlay view instead.
 */
package app.player

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.debridxtream.tv.R
import com.renvalor.debridxtreamiptv.data.local.entity.EpgEntity
import com.renvalor.debridxtreamiptv.data.model.ContentType
import java.util.Date

/**
 * Binds the EPG programmes of a live-TV session to the player overlay, or to
 * the fallback overlay widgets when no player overlay is present.
 */
class EpgBinder(
    val host: LivePlayerScreen,
    val session: PlaybackSession,
) {

    var statusView: TextView? = null
    var currentTitleView: TextView? = null
    var currentTimeView: TextView? = null
    var nextTitleView: TextView? = null
    var timeRangeView: TextView? = null
    var progressBar: ProgressBar? = null
    var firstRowView: View? = null
    var firstTimeView: TextView? = null
    var firstTitleView: TextView? = null
    var secondRowView: View? = null
    var secondTimeView: TextView? = null
    var secondTitleView: TextView? = null
    var thirdRowView: View? = null
    var thirdTimeView: TextView? = null
    var thirdTitleView: TextView? = null

    /**
     * Makes the first fallback bind hide the host chrome exactly once.
     */
    var noticeShown: Boolean = false
    var lastState: PlayerOverlayUiState? = null

    /** The EPG card's state: the guide status chip, and whether the card is up. */
    var chipState: EpgChipState? = null
    var visibility: EpgVisibility = EpgVisibility.HIDDEN
    /**
     * Depends only on the host overlay view, so it can differ from `visibility`.
     */
    val isShowing: Boolean get() = host.epgOverlay?.visibility == View.VISIBLE

    /** Shows the loading chip while the guide is read, the status otherwise. */
    fun applyChipState(state: EpgChipState) {
        chipState = state
        statusView?.let {
            // The text is cleared as well as hidden when not loading, so no old status shows if
            // the view reappears.
            it.text = if (state.isLoading) text(R.string.player_epg_syncing) else null
            it.visibility = if (state.isLoading) View.VISIBLE else View.GONE
        }
    }

    /**
     * Marks the card hidden and hides the host chrome along with it.
     */
    fun hide() {
        visibility = EpgVisibility.HIDDEN
        host.setChromeVisible(false)
    }

    /**
     * Pushes the current and upcoming programmes into the bound views.
     */
    fun bind(state: PlayerOverlayUiState) {
        val now = state.now
        val upcoming = state.upcoming
        // Stored before the content-type check, so it is updated even for sessions that are not
        // live TV.
        lastState = state
        if (session.contentType != ContentType.LIVE_TV) {
            return
        }

        // Prefer the player overlay when present.
        val overlay = host.liveOsd
        if (overlay != null) {
            if (state.next == null) {
                upcoming.firstOrNull()
            }
            val zapOsd = overlay.zapOsd
            val nowDesc = overlay.nowDesc
            val zapNow = overlay.zapNow
            val nowTitle = overlay.nowTitle

            overlay.program = now
            // Fade the title in
            val title = now?.title
            nowTitle.text = title ?: overlay.rootView.context.getString(R.string.epg_no_info)
            // The title restarts from transparent and fades in over 400 ms on every bind, even
            // when it has not changed.
            nowTitle.alpha = 0f
            nowTitle.animate().alpha(1f).setDuration(400).start()
            
            val desc = now?.description?.trim()
            if (desc.isNullOrBlank()) {
                nowDesc.visibility = View.GONE
            } else {
                nowDesc.visibility = View.VISIBLE
                nowDesc.text = desc
            }
            // The zap line is updated only while the zap OSD is showing, and an empty title hides
            // it.
            if (zapOsd.visibility == View.VISIBLE) {
                zapNow.text = title ?: ""
                zapNow.visibility = if (title.isNullOrBlank()) View.GONE else View.VISIBLE
            }
            overlay.updateNowInfo()
            // Returning here keeps the fallback widgets untouched whenever the player overlay
            // exists.
            return
        }

        // Fallback overlay widgets
        host.fallbackOverlay ?: return
        val isSyncing = state.isSyncing
        val error = state.errorMessage
        // Priority order: syncing, then an error message, then no guide. A null status hides the
        // chip.
        val status = when {
            isSyncing -> text(R.string.player_epg_syncing)
            !error.isNullOrBlank() -> error
            !state.epgAvailable -> text(R.string.player_epg_no_guide)
            else -> null
        }
        
        statusView?.let {
            it.text = status
            it.visibility = if (status.isNullOrBlank()) View.GONE else View.VISIBLE
        }
        currentTitleView?.let { it.text = if (now == null) text(R.string.epg_no_info) else now.title ?: text(R.string.epg_no_info) }
        currentTimeView?.let { it.text = if (now == null) "--:--" else formatTimeRange(now) }
        // An explicit next programme wins, then the first upcoming one.
        nextTitleView?.let { it.text = (state.next ?: upcoming.firstOrNull())?.title ?: text(R.string.epg_no_info) }
        timeRangeView?.let { it.text = if (now == null) "--:--" else formatTimeRange(now) }
        
        // Duration is at least 1 ms to avoid division by zero, and elapsed time is clamped to
        // 0..duration, so the result is always 0..100. For example, start 0, stop 3,600,000 and
        // now 900,000 gives 900,000 * 100 / 3,600,000 = 25.
        val progress = if (now == null) {
            0
        } else {
            val dur = (now.stop - now.start).coerceAtLeast(1L)
            val elapsed = (System.currentTimeMillis() - now.start).coerceAtLeast(0L)
            ((elapsed.coerceAtMost(dur)) * 100 / dur).toInt()
        }
        progressBar?.progress = progress

        // The first three upcoming programmes fill the rows in order, and a row with no programme
        // is hidden.
        val event1 = upcoming.take(3).getOrNull(0)
        bindRow(firstRowView, firstTitleView, firstTimeView, event1)
        bindRow(secondRowView, secondTitleView, secondTimeView, upcoming.take(3).getOrNull(1))
        bindRow(thirdRowView, thirdTitleView, thirdTimeView, upcoming.take(3).getOrNull(2))
        
        if (!noticeShown) {
            host.setChromeVisible(false)
            noticeShown = true
        }
        host.view?.invalidate()
    }

    fun bindRow(row: View?, titleView: TextView?, timeView: TextView?, event: EpgEntity?) {
        // If either text view is missing, the row is left exactly as it was, including its
        // visibility.
        if (titleView == null || timeView == null) return
        if (event == null) {
            row?.visibility = View.GONE
            return
        }
        row?.visibility = View.VISIBLE
        timeView.text = formatTimeRange(event)
        titleView.text = event.title ?: text(R.string.epg_no_info)
    }

    fun formatTimeRange(event: EpgEntity): String {
        val format = host.timeFormat
        // The start and stop times are formatted with the host's format and joined by a hyphen.
        return "${format.format(Date(event.start))}-${format.format(Date(event.stop))}"
    }

    fun text(@androidx.annotation.StringRes id: Int): String = host.getString(id)
}
