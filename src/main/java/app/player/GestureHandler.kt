package app.player

import android.content.Context
import android.media.AudioManager
import android.view.GestureDetector
import android.view.KeyEvent
import android.view.MotionEvent
import app.dispatch.DispatchTask
import com.debridxtream.tv.R
import com.renvalor.debridxtreamiptv.ui.live.guide.EpgGridView
import kotlin.math.abs

/**
 * Mode picks the target type: 0 expects a PlayerScreen, 1 a PlayerFragment and 2 an EpgGridView. A
 * mismatched target throws ClassCastException on its first gesture.
 */
class GestureHandler(val target: Any, val mode: Int) : GestureDetector.SimpleOnGestureListener() {

    override fun onSingleTapUp(e: MotionEvent): Boolean {
        val target = this.target
        when (mode) {
            2 -> {
                val view = target as EpgGridView
                var changed = false
                if (view.rows.isNotEmpty() && e.y >= view.headerHeight) {
                    // Example: headerHeight 40, offsetY 200, rowHeight 80, tap at y 100 gives (100
                    // - 40 + 200) / 80 = 3.25, which is row 3.
                    val row = ((e.y - view.headerHeight + view.offsetY) / view.rowHeight).toInt()
                    if (row >= 0 && row < view.rows.size) {
                        view.selectedRow = row; changed = true
                        if (e.x >= view.channelColumnWidth) {
                            // Example: channelColumnWidth 200, offsetX 100, pxPerMinute 4, tap at
                            // x 300 gives 50 minutes, so startTimeMs + 3,000,000.
                            val offsetMin = (e.x - view.channelColumnWidth + view.offsetX) / view.pxPerMinute
                            val minuteTs = view.startTimeMs + (offsetMin * 60_000L).toLong()
                            var colIdx = -1
                            // First programme whose time range contains the tapped minute.
                            view.rows[row].programs.forEachIndexed { idx, p -> if (colIdx < 0 && minuteTs >= p.startMs && minuteTs < p.stopMs) colIdx = idx }
                            // Stays -1 when the tapped minute falls in a gap between programmes.
                            view.selectedProgram = colIdx
                        } else view.selectedProgram = -1
                        view.ensureSelectionVisible(false); view.notifySelectionChanged()
                    }
                }
                // False when no row was hit, so the tap is not consumed.
                return changed
            }
            else -> return super.onSingleTapUp(e)
        }
    }

    override fun onDoubleTap(e: MotionEvent): Boolean {
        val target = this.target
        when (mode) {
            2 -> return super.onDoubleTap(e)
            else -> return super.onDoubleTap(e)
        }
    }

    override fun onDown(e: MotionEvent): Boolean {
        val target = this.target
        when (mode) {
            // Touching the grid stops a running fling. Returning true lets the detector go on to
            // deliver scroll and fling.
            2 -> { (target as EpgGridView).scroller.forceFinished(true); return true }
            else -> return super.onDown(e)
        }
    }

    override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
        val target = this.target
        when (mode) {
            2 -> {
                val view = target as EpgGridView
                // distance is previous minus current, so adding it moves the content with the
                // finger.
                view.offsetX += distanceX; view.offsetY += distanceY
                view.clampScroll(); view.invalidate(); return true
            }
            else -> return super.onScroll(e1, e2, distanceX, distanceY)
        }
    }

    override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
        val target = this.target
        when (mode) {
            2 -> {
                val view2 = target as EpgGridView
                // Velocities are negated because the offset grows as content moves against the
                // finger. The scroll is bounded to 0..max.
                view2.scroller.fling(view2.offsetX.toInt(), view2.offsetY.toInt(), -velocityX.toInt(), -velocityY.toInt(), 0, EpgGridView.maxScrollX(view2).toInt(), 0, EpgGridView.maxScrollY(view2).toInt())
                view2.postInvalidateOnAnimation()
                return true
            }
            else -> return super.onFling(e1, e2, velocityX, velocityY)
        }
    }
}
