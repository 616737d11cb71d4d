/*
 * Turns raw touch gestures into actions on the object it was built for, switching on mode in every
 * callback and falling back to the SimpleOnGestureListener default otherwise. For the guide grid,
 * onDown halts a running fling, onScroll and onFling move the grid's offsets within its scroll
 * bounds, and onSingleTapUp maps the touch point to a row and programme. For the player, drag
 * state lives on the fragment: gestureMode, gestureOffset, gestureIndex and gestureValue are set
 * or accumulated here but this class never resets them, so each drag builds on whatever the
 * fragment holds.
 */
package app.player

import android.content.Context
import android.media.AudioManager
import android.view.GestureDetector
import android.view.MotionEvent
import com.debridxtream.tv.R
import com.renvalor.debridxtreamiptv.ui.live.guide.EpgGridView
import kotlin.math.abs

/**
 * Mode picks the target type: 0 expects a PlayerScreen, 1 a PlayerFragment and 2 an EpgGridView. A
 * mismatched target throws ClassCastException on its first gesture.
 * Mode 1 is the VOD player's touch gestures: double tap seeks, a vertical drag on the left half sets
 * the brightness, on the right half the volume. Mode 2 is the TV guide grid's: a tap selects, a
 * drag scrolls, a fling glides (the live screen's mode 0 is LiveGestureListener).
 */
class GestureHandler(val target: Any, val mode: Int) : GestureDetector.SimpleOnGestureListener() {

    override fun onSingleTapUp(e: MotionEvent): Boolean {
        val target = this.target
        when (mode) {
            1 -> return super.onSingleTapUp(e)
            2 -> {
                val view = target as EpgGridView
                var changed = false
                // Taps on the header band, or on an empty grid, skip this block and return false
                // with the selection unchanged.
                if (view.rows.isNotEmpty() && e.y >= view.headerHeight) {
                    // Grid y is the touch y below the header plus the vertical scroll; e.g.
                    // headerHeight 40, offsetY 100, rowHeight 60 and e.y 130 give (130 - 40 + 100)
                    // / 60 = 3.17, so row 3.
                    val row = ((e.y - view.headerHeight + view.offsetY) / view.rowHeight).toInt()
                    if (row >= 0 && row < view.rows.size) {
                        view.selectedRow = row; changed = true
                        if (e.x >= view.channelColumnWidth) {
                            // Minutes from the grid start: with channelColumnWidth 200, offsetX
                            // 300, pxPerMinute 5 and e.x 260, (260 - 200 + 300) / 5 = 72 minutes,
                            // so minuteTs is startTimeMs + 4,320,000.
                            val offsetMin = (e.x - view.channelColumnWidth + view.offsetX) / view.pxPerMinute
                            val minuteTs = view.startTimeMs + (offsetMin * 60_000L).toLong()
                            var colIdx = -1
                            // First programme whose time range contains the tapped minute.
                            view.rows[row].programs.forEachIndexed { idx, p -> if (colIdx < 0 && minuteTs >= p.startMs && minuteTs < p.stopMs) colIdx = idx }
                            // Stays -1 when the minute falls in a gap between programmes, the same
                            // value a tap on the channel column stores.
                            view.selectedProgram = colIdx
                        } else view.selectedProgram = -1
                        view.ensureSelectionVisible(false); view.notifySelectionChanged()
                    }
                }
                return changed
            }
            else -> return super.onSingleTapUp(e)
        }
    }

    override fun onDoubleTap(e: MotionEvent): Boolean {
        val target = this.target
        when (mode) {
            0 -> return super.onDoubleTap(e)
            1 -> {
                val fragment = target as PlayerFragment
                val right = e.x > fragment.requireView().width / 2f
                fragment.seek(right)
                val badgeText = fragment.getString(if (right) R.string.c_seek_forward_badge else R.string.c_seek_back_badge, 10)
                fragment.showToast(badgeText)
                // Clearing every pending message on mainHandler restarts the 700 ms hide timer on
                // rapid double taps, but also drops anything else queued on that handler.
                fragment.mainHandler.removeCallbacksAndMessages(null)
                fragment.mainHandler.postDelayed({ fragment.toastView?.visibility = android.view.View.GONE }, 700L)
                return true
            }
            2 -> return super.onDoubleTap(e)
            else -> return super.onDoubleTap(e)
        }
    }

    override fun onDown(e: MotionEvent): Boolean {
        val target = this.target
        when (mode) {
            0 -> return super.onDown(e)
            1 -> return super.onDown(e)
            // Stops a running fling so a new touch catches the grid where it is.
            2 -> { (target as EpgGridView).scroller.forceFinished(true); return true }
            else -> return super.onDown(e)
        }
    }

    override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
        val target = this.target
        when (mode) {
            0 -> return super.onScroll(e1, e2, distanceX, distanceY)
            1 -> {
                val fragment = target as PlayerFragment
                // Only drags more vertical than horizontal count; a null start event or a sideways
                // move returns false.
                if (e1 == null || abs(distanceY) <= abs(distanceX)) return false
                val controlsVisible = fragment.requireView()
                val controlsWidth = controlsVisible.width
                if (controlsWidth <= 0) return false
                val controlsHeight = controlsVisible.height
                if (controlsHeight <= 0) return false
                // Left half of the screen adjusts brightness, right half adjusts volume.
                if (fragment.gestureMode == GestureMode.NONE)
                    // The side is fixed by where the drag started, not where the finger is now,
                    // and stays while gestureMode is not NONE.
                    fragment.gestureMode = if (e1.x < controlsWidth / 2f) GestureMode.BRIGHTNESS else GestureMode.VOLUME
                // distanceY is positive as the finger moves up, and a drag of the full view height
                // adds 2; e.g. 250 px up on a 1000 px view adds 0.5.
                fragment.gestureOffset += distanceY / controlsHeight * 2f
                val currentGesture = fragment.gestureMode
                when (currentGesture) {
                    GestureMode.NONE -> return false
                    GestureMode.VOLUME -> {
                        val offset = fragment.gestureOffset
                        val audioManager = fragment.context?.getSystemService(Context.AUDIO_SERVICE) as? AudioManager ?: return false
                        val maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC).takeIf { it > 0 } ?: return false
                        // Caching the starting volume applies the accumulated offset to the drag's
                        // start level instead of compounding on each event.
                        val currentIndex = fragment.gestureIndex.takeIf { it >= 0 } ?: audioManager.getStreamVolume(AudioManager.STREAM_MUSIC).also { fragment.gestureIndex = it }
                        // E.g. maxVolume 15, start 6, offset 0.5: round(6 + 7.5) = 14, then
                        // clamped to 0..15.
                        val newVol = Math.round(currentIndex + offset * maxVolume).coerceIn(0, maxVolume)
                        if (newVol != audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)) audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, newVol, 0)
                        // Integer percentage, e.g. 14 * 100 / 15 = 93.
                        fragment.showToast("🔊 ${newVol * 100 / maxVolume}%")
                    }
                    GestureMode.BRIGHTNESS -> {
                        val offset = fragment.gestureOffset
                        val window = fragment.activity?.window ?: return false
                        val attrs = window.attributes
                        // A negative window brightness (no override set) starts the drag from 0.5.
                        if (fragment.gestureValue < 0f) fragment.gestureValue = attrs.screenBrightness.takeIf { it >= 0f } ?: 0.5f
                        // The 0.01 floor keeps the window from being set fully dark; base 0.5 plus
                        // offset 0.7 clamps to 1.
                        val newBr = (fragment.gestureValue + offset).coerceIn(0.01f, 1f)
                        // Assigning the attributes back to the window is what applies the change.
                        attrs.screenBrightness = newBr; window.attributes = attrs
                        fragment.showToast("☀ ${(newBr * 100).toInt()}%")
                    }
                }
                return true
            }
            2 -> {
                val view = target as EpgGridView
                // Scroll distances are last minus current position, so dragging left or up
                // increases the offsets; clampScroll keeps them in range before the redraw.
                view.offsetX += distanceX; view.offsetY += distanceY
                view.clampScroll(); view.invalidate(); return true
            }
            else -> return super.onScroll(e1, e2, distanceX, distanceY)
        }
    }

    override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
        val target = this.target
        when (mode) {
            1 -> return super.onFling(e1, e2, velocityX, velocityY)
            2 -> {
                val grid = target as EpgGridView
                // Velocities are negated to match that offset direction, and the fling is bounded
                // to 0..maxScrollX and 0..maxScrollY; the scroller only computes positions, so a
                // redraw is requested for the next frame.
                grid.scroller.fling(grid.offsetX.toInt(), grid.offsetY.toInt(), -velocityX.toInt(), -velocityY.toInt(), 0, EpgGridView.maxScrollX(grid).toInt(), 0, EpgGridView.maxScrollY(grid).toInt())
                grid.postInvalidateOnAnimation()
                return true
            }
            else -> return super.onFling(e1, e2, velocityX, velocityY)
        }
    }
}
