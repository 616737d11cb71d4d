/*
 * Draws a channel guide over the player. Each channel from the zap state reached through
 * playbackHost becomes a row of programme cells, placed as fractions of a three-hour window
 * beginning at startTime, with filler cells for gaps. Rows come from epgCache and go to
 * GuideRowAdapter. A time bar gets half-hour labels and a now marker. updateEpgRows does nothing
 * unless visible is true, so callers must set visible, startTime and epgCache first. moveSelection
 * then walks selectedChannel and selectedProgram over currentRows, and hide fades the overlay out.
 */
package app.player

import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.media3.ui.PlayerView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.debridxtream.tv.R
import com.renvalor.debridxtreamiptv.data.local.entity.EpgEntity
import com.renvalor.debridxtreamiptv.data.local.entity.deOverlap
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.max

/**
 * EPG guide overlay showing channels against a 3-hour timeline.
 */
class LiveGuideOverlay(
    @JvmField val root: View,
    private val playerView: PlayerView,
    val playbackHost: ControllerHolder,
) {
    @JvmField val guideOverlay: View = root.findViewById(R.id.live_guide_overlay)
    @JvmField val timeBar: FrameLayout = root.findViewById(R.id.live_guide_timebar)
    val clockText: TextView = root.findViewById(R.id.live_guide_clock)
    @JvmField val channelList: RecyclerView = root.findViewById(R.id.rv_live_guide)

    private val adapter = GuideRowAdapter()

    /**
     * While this is false, updateEpgRows returns at once and hide does nothing.
     */
    var visible = false
    /**
     * Index into currentRows; selectedProgram indexes that row's shows, filler cells included.
     */
    var selectedChannel = 0
    var selectedProgram = 0
    /**
     * Pixel width of the three-hour span, shared by the cells and the time bar.
     */
    @JvmField var timelineWidth = 0
    /**
     * Left edge of the guide window, in epoch milliseconds.
     */
    var startTime = 0L

    val sdf = SimpleDateFormat("h:mm a", Locale.getDefault())
    /**
     * Twenty-four-hour format, used for cell labels and time-bar ticks.
     */
    private val sdfShort = SimpleDateFormat("HH:mm", Locale.getDefault())

    // EPG programs keyed by stream id
    var epgCache: Map<String, List<EpgEntity>> = emptyMap()
    var currentRows: List<GuideRow> = emptyList()

    init {
        adapter.items = emptyList()
        channelList.layoutManager = LinearLayoutManager(root.context)
        channelList.adapter = adapter
        // The list takes no focus; the selection lives in selectedChannel and selectedProgram and
        // is drawn by the adapter.
        channelList.isFocusable = false
    }

    fun hide(returnFocus: Boolean) {
        if (!visible) return
        // Cleared before the 180 ms fade, so a second hide during the fade returns early. The view
        // is hidden only when the animation ends.
        visible = false
        guideOverlay.animate()
            .alpha(0f)
            .setDuration(180)
            .withEndAction { guideOverlay.isVisible = false }
            .start()
        if (returnFocus) playerView.requestFocus()
    }

    fun moveSelection(rowDelta: Int, programDelta: Int) {
        if (currentRows.isEmpty()) return
        if (rowDelta != 0) {
            // The index is clamped. For example, with 10 rows and row 9 selected, a delta of +1
            // stays on 9. Changing rows picks the new row's current programme.
            selectedChannel = (selectedChannel + rowDelta).coerceIn(0, currentRows.size - 1)
            selectedProgram = findInitialProgramIndex(currentRows[selectedChannel].shows)
            channelList.scrollToPosition(selectedChannel)
        }
        if (programDelta != 0) {
            val shows = currentRows[selectedChannel].shows
            var nextIndex = selectedProgram + programDelta
            // Filler cells are skipped in the direction of travel. With shows [real, filler,
            // real], index 0 and +1 go to 2. If the walk runs off either end, the selection stays
            // put.
            while (nextIndex in shows.indices && shows[nextIndex].isFiller) nextIndex += programDelta
            if (nextIndex in shows.indices) selectedProgram = nextIndex
        }
        // The whole list is rebound on every move.
        adapter.items = currentRows
        adapter.viewportWidth = timelineWidth
        adapter.selectedRow = selectedChannel
        adapter.selectedShow = selectedProgram
        adapter.notifyDataSetChanged()
    }

    fun updateEpgRows(resetSelection: Boolean) {
        if (!visible) return
        // Before layout the list width is 0, so this stays 0 and the time bar is skipped until a
        // later call.
        if (timelineWidth <= 0) timelineWidth = (channelList.width - root.dpToPx(140f)).coerceAtLeast(0)
        val start = startTime
        val end = startTime + 3 * 3_600_000L
        val now = System.currentTimeMillis()
        // Position of now within the window. With the window starting at 12:00 and now at 13:30,
        // this gives 0.5.
        val nowPos = ((now - start) / 10_800_000f).coerceIn(0f, 1f)

        // If there is no zap state, the method returns before rows are built and currentRows keeps
        // its old value.
        val channelState = playbackHost.controller.host.zapState.state.value ?: return
        val streams = channelState.channels
        val activeIndex = channelState.zapIndex

        val rows = streams.mapIndexed { i, stream ->
            val epgCode = String.format(java.util.Locale.US, "%03d", i + 1)
            val isActive = i == activeIndex
            val noData = root.context.getString(R.string.epg_no_info)
            val programs = epgCache[stream.streamId].orEmpty()
                .filter { it.stop > start && it.start < end }
            val shows = ArrayList<GuideShow>()
            // End of the last placed program; gaps of two minutes or more become filler cells
            var cursor = start
            for (show in programs.deOverlap()) {
                val clippedStart = show.start.coerceAtLeast(start)
                val clippedStop = show.stop.coerceAtMost(end)
                // With the cursor at 12:00, a programme starting at 12:01 gets no filler because
                // the 60 s gap is under 120 s. One starting at 12:05 gets a filler from 12:00 to
                // 12:05.
                if (clippedStart > cursor && clippedStart - cursor >= 120_000L) {
                    shows.add(fillerShow(noData, start, now, cursor, clippedStart))
                }
                shows.add(
                    GuideShow(
                        title = show.title ?: noData,
                        timeLabel = "${sdfShort.format(Date(show.start))} · ${max(1L, (show.stop - show.start) / 60000)}m",
                        leftFrac = ((clippedStart - start) / 10_800_000f).coerceIn(0f, 1f),
                        widthFrac = ((clippedStop - clippedStart) / 10_800_000f).coerceIn(0f, 1f),
                        isCurrent = show.start <= now && show.stop > now,
                        isFiller = false,
                    )
                )
                // The cursor never moves backwards, so a shorter programme after a longer one
                // cannot open a false gap.
                cursor = max(cursor, clippedStop)
            }
            // Closes any trailing gap of two minutes or more up to the window's end.
            if (end - cursor >= 120_000L) {
                shows.add(fillerShow(noData, start, now, cursor, end))
            }
            GuideRow(stream.name, epgCode, stream.logoUrl, isActive, nowPos, shows)
        }

        currentRows = rows
        // If selectedChannel is beyond the new rows, getOrNull gives null and the program index
        // becomes 0.
        val activeRow = rows.getOrNull(selectedChannel)
        // A reset picks the row's current programme. Otherwise the old index is kept, clamped to
        // the new row's length.
        selectedProgram = if (resetSelection) findInitialProgramIndex(activeRow?.shows)
        else selectedProgram.coerceIn(0, max(0, activeRow?.shows?.lastIndex ?: 0))

        adapter.items = rows
        adapter.viewportWidth = timelineWidth
        adapter.selectedRow = selectedChannel
        adapter.selectedShow = selectedProgram
        adapter.notifyDataSetChanged()

        timeBar.removeAllViews()
        val barW = timelineWidth
        if (barW > 0) {
            // Rounds up to a multiple of 30 minutes since the epoch: a start of 12:10 gives 12:30,
            // and an exact 12:30 stays.
            var t = (startTime + 1_799_999) / 1_800_000 * 1_800_000
            // The end boundary is included, so a window starting on a half hour gets seven labels.
            while (t <= startTime + 10_800_000) {
                val tv = TextView(root.context).apply {
                    text = sdfShort.format(Date(t)); textSize = 6f
                    setTextColor(0xFF475569.toInt()); typeface = android.graphics.Typeface.MONOSPACE
                }
                val lp = FrameLayout.LayoutParams(
                    android.widget.FrameLayout.LayoutParams.WRAP_CONTENT,
                    android.widget.FrameLayout.LayoutParams.WRAP_CONTENT,
                    Gravity.CENTER_VERTICAL
                )
                // Tick position is the time's fraction of the window times the bar width, plus a 2
                // dp offset.
                lp.leftMargin = ((t - startTime) / 10_800_000f * barW).toInt() + root.dpToPx(2f)
                timeBar.addView(tv, lp)
                t += 1_800_000
            }
            // Clamped to the bar, so when now is outside the window the marker sits at an edge.
            val nowX = (((System.currentTimeMillis() - startTime) / 10_800_000f).coerceIn(0f, 1f) * barW).toInt()
            val nowMark = View(root.context).apply { setBackgroundColor(0xFF00F0FF.toInt()) }
            val nowExt = root.dpToPx(2f)
            timeBar.addView(nowMark, FrameLayout.LayoutParams(nowExt, android.widget.FrameLayout.LayoutParams.MATCH_PARENT).apply { leftMargin = nowX })
            val nowLabel = TextView(root.context).apply {
                text = root.context.getString(R.string.c_now); textSize = 5.5f
                setTextColor(0xFF041014.toInt()); typeface = android.graphics.Typeface.MONOSPACE
                setPadding(root.dpToPx(4f), root.dpToPx(1f), root.dpToPx(4f), root.dpToPx(1f))
                val bg = GradientDrawable().apply { cornerRadius = root.dpToPx(2.5f).toFloat(); setColor(0xFF00F0FF.toInt()) }
                background = bg
            }
            // The label starts 8 dp left of the marker and never before the bar's left edge.
            val nlx = (nowX - root.dpToPx(8f)).coerceAtLeast(0)
            timeBar.addView(nowLabel, FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL).apply { leftMargin = nlx })
        }
        channelList.scrollToPosition(selectedChannel)
    }

    private fun fillerShow(title: String, windowStart: Long, now: Long, from: Long, to: Long): GuideShow = GuideShow(
        title = title, timeLabel = "", leftFrac = ((from - windowStart) / 10_800_000f).coerceIn(0f, 1f),
        widthFrac = ((to - from) / 10_800_000f).coerceIn(0f, 1f),
        isCurrent = from <= now && to > now, isFiller = true,
    )

    /**
     * Returns the current non-filler show, else the first non-filler, else 0 when every cell is
     * filler or there are none.
     */
    private fun findInitialProgramIndex(shows: List<GuideShow>?): Int {
        if (shows.isNullOrEmpty()) return 0
        val i = shows.indexOfFirst { it.isCurrent && !it.isFiller }
        return if (i >= 0) i else shows.indexOfFirst { !it.isFiller }.coerceAtLeast(0)
    }

    /**
     * Truncates toward zero, so 2.5 dp at density 1.5 gives 3 px.
     */
    private fun View.dpToPx(dp: Float): Int = (dp * resources.displayMetrics.density).toInt()
}
