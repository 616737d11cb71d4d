package com.renvalor.debridxtreamiptv.ui.live.guide

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import androidx.core.content.ContextCompat
import app.guide.GridRectAnimator
import app.guide.GuideChannel
import app.guide.GuideProgram
import com.debridxtream.tv.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The TV guide's grid: one row per channel (name column on the left), the row's programmes as
 * tiles along a timeline that starts at [windowStart], a line at [now]. The D-pad moves the focus
 * between rows and programmes, select (or a tap) chooses the focused channel.
 */
class EpgGridView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    /** What the grid reports: the focused channel and programme, and a chosen channel. */
    interface Listener {
        fun onProgramFocused(channel: GuideChannel, program: GuideProgram?)
        fun onChannelChosen(channel: GuideChannel)
    }

    private val density = resources.displayMetrics.density
    var rowHeightPx = (56 * density).toInt()
    var pxPerMinute = 5f * density
    var genreTintEnabled = true
    var channels: List<GuideChannel> = emptyList()
    var channelIds: List<String> = emptyList()
    var channelsWindowStart = 0L
    var windowStart = 0L
    var windowSpan = 24 * 60
    var now = System.currentTimeMillis()
    var focusedRow = 0
    var focusedColumn = -1
    /** Minutes scrolled right from [windowStart]. */
    var timeOffset = 0f
    var userScrolled = false
    /** The focus highlight; animated from cell to cell. */
    val animatedRect = RectF()
    var selectionListener: Listener? = null
    private var firstRow = 0
    private var playingChannelId: String? = null
    private val nameWidth = 180 * density
    private val headerHeight = 28 * density
    private val timeFormat = SimpleDateFormat("HH:mm", Locale.getDefault())
    private val fill = Paint(Paint.ANTI_ALIAS_FLAG)
    private val text = Paint(Paint.ANTI_ALIAS_FLAG).apply { textSize = 14 * density }
    private val stroke = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE; strokeWidth = 3 * density }

    init {
        isFocusable = true
        isFocusableInTouchMode = true
        rebuildTiles()
    }

    fun setListener(listener: Listener) {
        selectionListener = listener
    }

    fun setPlayingChannel(streamId: String?) {
        playingChannelId = streamId
        invalidate()
    }

    /** Applies the row height and timeline scale: text sizes follow the row height. */
    fun rebuildTiles() {
        text.textSize = rowHeightPx * 0.28f
        updateScrollBounds()
    }

    /** Keeps the focused row in view and the timeline inside the window. */
    fun updateScrollBounds() {
        val visibleRows = ((height - headerHeight) / rowHeightPx).toInt().coerceAtLeast(1)
        if (focusedRow < firstRow) firstRow = focusedRow
        if (focusedRow >= firstRow + visibleRows) firstRow = focusedRow - visibleRows + 1
        firstRow = firstRow.coerceIn(0, (channels.size - 1).coerceAtLeast(0))
        val visibleMinutes = if (width > 0) (width - nameWidth) / pxPerMinute else 0f
        timeOffset = timeOffset.coerceIn(0f, (windowSpan - visibleMinutes).coerceAtLeast(0f))
    }

    /** Tells the listener which channel and programme have the focus; [focused] moves the highlight too. */
    fun dispatchSelection(focused: Boolean) {
        val channel = channels.getOrNull(focusedRow) ?: return
        val program = channel.programs.getOrNull(focusedColumn)
        if (focused) moveHighlight()
        selectionListener?.onProgramFocused(channel, program)
    }

    /** Moves the focus to the channel with [streamId], on the programme airing now. */
    fun focusChannel(streamId: String) {
        val row = channels.indexOfFirst { it.streamId == streamId }
        if (row < 0) return
        focusedRow = row
        focusedColumn = channels[row].programs.indexOfFirst { it.isActiveAt(now) }
        updateScrollBounds()
        dispatchSelection(true)
        invalidate()
    }

    /** Scrolls the timeline to the current time and focuses the programme airing now. */
    fun scrollToNow(animate: Boolean) {
        now = System.currentTimeMillis()
        timeOffset = ((now - windowStart) / 60_000f - 30f).coerceAtLeast(0f)
        userScrolled = false
        focusedColumn = channels.getOrNull(focusedRow)?.programs?.indexOfFirst { it.isActiveAt(now) } ?: -1
        updateScrollBounds()
        dispatchSelection(animate)
        invalidate()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (channels.isEmpty()) return super.onKeyDown(keyCode, event)
        val programs = channels[focusedRow].programs
        when (keyCode) {
            KeyEvent.KEYCODE_DPAD_UP -> if (focusedRow > 0) moveTo(focusedRow - 1) else return super.onKeyDown(keyCode, event)
            KeyEvent.KEYCODE_DPAD_DOWN -> if (focusedRow < channels.size - 1) moveTo(focusedRow + 1) else return true
            KeyEvent.KEYCODE_DPAD_LEFT -> if (focusedColumn > 0) moveColumn(focusedColumn - 1) else return super.onKeyDown(keyCode, event)
            KeyEvent.KEYCODE_DPAD_RIGHT -> if (focusedColumn < programs.size - 1) moveColumn(focusedColumn + 1) else return true
            KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_ENTER -> return performClick()
            else -> return super.onKeyDown(keyCode, event)
        }
        return true
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_UP && channels.isNotEmpty()) {
            val row = (firstRow + ((event.y - headerHeight) / rowHeightPx).toInt()).coerceIn(0, channels.size - 1)
            val time = windowStart + ((event.x - nameWidth) / pxPerMinute + timeOffset).toLong() * 60_000L
            focusedRow = row
            focusedColumn = channels[row].programs.indexOfFirst { it.isActiveAt(time) }
            dispatchSelection(true)
            performClick()
        }
        return true
    }

    /** Choosing the grid chooses its focused channel. */
    override fun performClick(): Boolean {
        super.performClick()
        channels.getOrNull(focusedRow)?.let { selectionListener?.onChannelChosen(it) }
        return true
    }

    private fun moveTo(row: Int) {
        // The new row keeps the time in view: its programme at the focused programme's start.
        val at = channels[focusedRow].programs.getOrNull(focusedColumn)?.startMs?.coerceAtLeast(now) ?: now
        focusedRow = row
        focusedColumn = channels[row].programs.indexOfFirst { it.isActiveAt(at) }
        updateScrollBounds()
        dispatchSelection(true)
        invalidate()
    }

    private fun moveColumn(column: Int) {
        focusedColumn = column
        val program = channels[focusedRow].programs[column]
        val startMinutes = (program.startMs - windowStart) / 60_000f
        val visibleMinutes = (width - nameWidth) / pxPerMinute
        if (startMinutes < timeOffset || startMinutes > timeOffset + visibleMinutes * 0.8f) {
            timeOffset = startMinutes
            userScrolled = true
        }
        updateScrollBounds()
        dispatchSelection(true)
        invalidate()
    }

    private fun cellRect(row: Int, column: Int): RectF {
        val top = headerHeight + (row - firstRow) * rowHeightPx
        val program = channels.getOrNull(row)?.programs?.getOrNull(column)
            ?: return RectF(0f, top, nameWidth, top + rowHeightPx)
        return RectF(xOf(program.startMs).coerceAtLeast(nameWidth), top, xOf(program.stopMs), top + rowHeightPx)
    }

    private fun xOf(timeMs: Long) = nameWidth + ((timeMs - windowStart) / 60_000f - timeOffset) * pxPerMinute

    /** Animates the highlight from where it is to the focused cell. */
    private fun moveHighlight() {
        val target = cellRect(focusedRow, focusedColumn)
        if (animatedRect.isEmpty || !isLaidOut) {
            animatedRect.set(target)
            return
        }
        val start = RectF(animatedRect)
        ValueAnimator.ofFloat(1f, 0f).apply {
            duration = 150L
            addUpdateListener(GridRectAnimator(this@EpgGridView, target.left, start.left, target.top, start.top, target.right, start.right, target.bottom, start.bottom))
        }.start()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        updateScrollBounds()
        animatedRect.set(cellRect(focusedRow, focusedColumn))
    }

    override fun onDraw(canvas: Canvas) {
        val secondary = ContextCompat.getColor(context, R.color.epg_text_secondary)
        val cyan = ContextCompat.getColor(context, R.color.epg_cyan)
        // Header: half-hour marks.
        text.color = secondary
        var mark = windowStart + ((timeOffset / 30).toLong() * 30L) * 60_000L
        while (xOf(mark) < width) {
            if (xOf(mark) >= nameWidth) canvas.drawText(timeFormat.format(Date(mark)), xOf(mark) + 4 * density, headerHeight * 0.7f, text)
            mark += 30 * 60_000L
        }
        var row = firstRow
        while (row < channels.size && headerHeight + (row - firstRow) * rowHeightPx < height) {
            val channel = channels[row]
            val top = headerHeight + (row - firstRow) * rowHeightPx
            channel.programs.forEachIndexed { column, program ->
                val cell = cellRect(row, column)
                if (cell.right <= nameWidth || cell.left >= width) return@forEachIndexed
                val tint = if (genreTintEnabled) ContextCompat.getColor(context, program.genre.colorRes) else ContextCompat.getColor(context, R.color.epg_chip_bg)
                fill.color = if (program.isActiveAt(now)) tint else Color.argb(140, Color.red(tint), Color.green(tint), Color.blue(tint))
                canvas.drawRoundRect(cell.left + density, cell.top + density, cell.right - density, cell.bottom - density, 6 * density, 6 * density, fill)
                text.color = Color.WHITE
                canvas.drawText(program.title, cell.left + 8 * density, cell.centerY() + text.textSize / 3, text)
            }
            fill.color = ContextCompat.getColor(context, R.color.epg_chip_bg)
            canvas.drawRect(0f, top, nameWidth, top + rowHeightPx, fill)
            text.color = if (channel.streamId == playingChannelId) cyan else Color.WHITE
            canvas.drawText(channel.name, 12 * density, top + rowHeightPx / 2f + text.textSize / 3, text)
            row++
        }
        val nowX = xOf(now)
        if (nowX >= nameWidth) {
            fill.color = cyan
            canvas.drawRect(nowX - density, headerHeight, nowX + density, height.toFloat(), fill)
        }
        if (hasFocus() && channels.isNotEmpty()) {
            stroke.color = cyan
            canvas.drawRoundRect(animatedRect, 6 * density, 6 * density, stroke)
        }
    }
}
