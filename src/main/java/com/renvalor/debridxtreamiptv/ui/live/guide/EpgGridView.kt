package com.renvalor.debridxtreamiptv.ui.live.guide

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.RectF
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.OverScroller
import androidx.core.content.ContextCompat
import app.dispatch.AnimatorDispatchListener
import app.guide.GridRectAnimator
import app.guide.GuideChannel
import app.guide.GuideProgram
import app.player.GestureHandler
import com.debridxtream.tv.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.hypot

/**
 * The TV guide's grid: one row per channel (name column on the left), the row's programmes as
 * tiles along a timeline that starts at [windowStart], a line at [now]. The D-pad moves the focus
 * between rows and programmes, select (or a tap) chooses the focused channel; a drag or a fling
 * scrolls the rows and the timeline ([GestureHandler] mode 2).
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
    /** [timeOffset] in pixels, as the touch gestures and the fling scroll it. */
    var offsetX: Float
        get() = timeOffset * pxPerMinute
        set(value) { timeOffset = value / pxPerMinute }
    /** Pixels scrolled down from the first row. */
    var offsetY = 0f
    var userScrolled = false
    val scroller = OverScroller(context)
    // The names the touch gestures use.
    val rows get() = channels
    var selectedRow by this::focusedRow
    var selectedProgram by this::focusedColumn
    val rowHeight get() = rowHeightPx
    val startTimeMs get() = windowStart
    /** An animated scroll's progress from [scrollFrom] to [scrollTo] (AnimatorDispatchListener kind 7). */
    var animationProgress = 1f
        set(value) {
            field = value
            offsetX = scrollFrom.x + (scrollTo.x - scrollFrom.x) * value
            offsetY = scrollFrom.y + (scrollTo.y - scrollFrom.y) * value
        }
    private val scrollFrom = PointF()
    private val scrollTo = PointF()
    private val gestures = GestureDetector(context, GestureHandler(this, 2))
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private val downAt = PointF()
    /** The focus highlight; animated from cell to cell. */
    val animatedRect = RectF()
    var selectionListener: Listener? = null
    private var playingChannelId: String? = null
    val channelColumnWidth = 180 * density
    val headerHeight = 28 * density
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
        val top = focusedRow * rowHeightPx.toFloat()
        if (top < offsetY) offsetY = top
        if (height > headerHeight && top + rowHeightPx > offsetY + height - headerHeight) offsetY = top + rowHeightPx - (height - headerHeight)
        clampScroll()
    }

    fun clampScroll() {
        offsetX = offsetX.coerceIn(0f, maxScrollX(this))
        offsetY = offsetY.coerceIn(0f, maxScrollY(this))
    }

    fun ensureSelectionVisible(animate: Boolean) = scrollFrom(offsetX, offsetY, animate)

    fun notifySelectionChanged() {
        dispatchSelection(true)
        invalidate()
    }

    /** Brings the focus into view; with [animate] the offsets run there from ([fromX], [fromY]). */
    private fun scrollFrom(fromX: Float, fromY: Float, animate: Boolean) {
        updateScrollBounds()
        if (!animate || !isLaidOut || (fromX == offsetX && fromY == offsetY)) return
        scrollFrom.set(fromX, fromY)
        scrollTo.set(offsetX, offsetY)
        animationProgress = 0f
        ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 200L
            addUpdateListener(AnimatorDispatchListener(this@EpgGridView, 7))
        }.start()
    }

    /** Runs the fling that [GestureHandler] started. */
    override fun computeScroll() {
        if (!scroller.computeScrollOffset()) return
        offsetX = scroller.currX.toFloat()
        offsetY = scroller.currY.toFloat()
        clampScroll()
        postInvalidateOnAnimation()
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
        val fromX = offsetX
        val fromY = offsetY
        timeOffset = ((now - windowStart) / 60_000f - 30f).coerceAtLeast(0f)
        userScrolled = false
        focusedColumn = channels.getOrNull(focusedRow)?.programs?.indexOfFirst { it.isActiveAt(now) } ?: -1
        scrollFrom(fromX, fromY, animate)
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
        if (event.actionMasked == MotionEvent.ACTION_DOWN) downAt.set(event.x, event.y)
        // A tap that selected a row (no drag past the touch slop) also chooses it, as select does.
        if (gestures.onTouchEvent(event) && event.actionMasked == MotionEvent.ACTION_UP && hypot(event.x - downAt.x, event.y - downAt.y) < touchSlop) performClick()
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
        ensureSelectionVisible(true)
        dispatchSelection(true)
        invalidate()
    }

    private fun moveColumn(column: Int) {
        val fromX = offsetX
        focusedColumn = column
        val program = channels[focusedRow].programs[column]
        val startMinutes = (program.startMs - windowStart) / 60_000f
        val visibleMinutes = (width - channelColumnWidth) / pxPerMinute
        if (startMinutes < timeOffset || startMinutes > timeOffset + visibleMinutes * 0.8f) {
            timeOffset = startMinutes
            userScrolled = true
        }
        scrollFrom(fromX, offsetY, true)
        dispatchSelection(true)
        invalidate()
    }

    private fun cellRect(row: Int, column: Int): RectF {
        val top = headerHeight + row * rowHeightPx - offsetY
        val program = channels.getOrNull(row)?.programs?.getOrNull(column)
            ?: return RectF(0f, top, channelColumnWidth, top + rowHeightPx)
        return RectF(xOf(program.startMs).coerceAtLeast(channelColumnWidth), top, xOf(program.stopMs), top + rowHeightPx)
    }

    private fun xOf(timeMs: Long) = channelColumnWidth + ((timeMs - windowStart) / 60_000f - timeOffset) * pxPerMinute

    /** Animates the highlight (kept in content coordinates, so it scrolls with the tiles) from where it is to the focused cell. */
    private fun moveHighlight() {
        val target = cellRect(focusedRow, focusedColumn).apply { offset(offsetX, offsetY) }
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
        animatedRect.set(cellRect(focusedRow, focusedColumn).apply { offset(offsetX, offsetY) })
    }

    override fun onDraw(canvas: Canvas) {
        val secondary = ContextCompat.getColor(context, R.color.epg_text_secondary)
        val cyan = ContextCompat.getColor(context, R.color.epg_cyan)
        // Header: half-hour marks.
        text.color = secondary
        var mark = windowStart + ((timeOffset / 30).toLong() * 30L) * 60_000L
        while (xOf(mark) < width) {
            if (xOf(mark) >= channelColumnWidth) canvas.drawText(timeFormat.format(Date(mark)), xOf(mark) + 4 * density, headerHeight * 0.7f, text)
            mark += 30 * 60_000L
        }
        canvas.save()
        canvas.clipRect(0f, headerHeight, width.toFloat(), height.toFloat())
        var row = (offsetY / rowHeightPx).toInt()
        while (row < channels.size && headerHeight + row * rowHeightPx - offsetY < height) {
            val channel = channels[row]
            val top = headerHeight + row * rowHeightPx - offsetY
            channel.programs.forEachIndexed { column, program ->
                val cell = cellRect(row, column)
                if (cell.right <= channelColumnWidth || cell.left >= width) return@forEachIndexed
                val tint = if (genreTintEnabled) ContextCompat.getColor(context, program.genre.colorRes) else ContextCompat.getColor(context, R.color.epg_chip_bg)
                fill.color = if (program.isActiveAt(now)) tint else Color.argb(140, Color.red(tint), Color.green(tint), Color.blue(tint))
                canvas.drawRoundRect(cell.left + density, cell.top + density, cell.right - density, cell.bottom - density, 6 * density, 6 * density, fill)
                text.color = Color.WHITE
                canvas.drawText(program.title, cell.left + 8 * density, cell.centerY() + text.textSize / 3, text)
            }
            fill.color = ContextCompat.getColor(context, R.color.epg_chip_bg)
            canvas.drawRect(0f, top, channelColumnWidth, top + rowHeightPx, fill)
            text.color = if (channel.streamId == playingChannelId) cyan else Color.WHITE
            canvas.drawText(channel.name, 12 * density, top + rowHeightPx / 2f + text.textSize / 3, text)
            row++
        }
        val nowX = xOf(now)
        if (nowX >= channelColumnWidth) {
            fill.color = cyan
            canvas.drawRect(nowX - density, headerHeight, nowX + density, height.toFloat(), fill)
        }
        if (hasFocus() && channels.isNotEmpty()) {
            stroke.color = cyan
            canvas.translate(-offsetX, -offsetY)
            canvas.drawRoundRect(animatedRect, 6 * density, 6 * density, stroke)
        }
        canvas.restore()
    }

    companion object {
        /** How far the timeline scrolls: the window's span less the visible minutes. */
        @JvmStatic
        fun maxScrollX(v: EpgGridView) = (v.windowSpan * v.pxPerMinute - (v.width - v.channelColumnWidth)).coerceAtLeast(0f)

        @JvmStatic
        fun maxScrollY(v: EpgGridView) = (v.rows.size * v.rowHeightPx - (v.height - v.headerHeight)).coerceAtLeast(0f)
    }
}
