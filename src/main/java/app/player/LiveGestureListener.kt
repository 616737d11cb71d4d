package app.player

import android.view.GestureDetector
import android.view.KeyEvent
import android.view.MotionEvent
import kotlin.math.abs

/**
 * Touch on the live screen (was GestureHandler mode 0): a tap is the remote's OK, a vertical fling
 * its up or down (a zap), so the screen handles touch as it handles the remote.
 */
class LiveGestureListener(val target: LivePlayerScreen, val mode: Int) : GestureDetector.SimpleOnGestureListener() {

    override fun onSingleTapUp(e: MotionEvent): Boolean {
                target.activity?.apply {
                    // The tap becomes a DPAD_CENTER press and release pair, so the activity
                    // handles it like a remote's select key.
                    dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER))
                    dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER))
                }; return true
    }

    override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
                val dy = e1?.let { e2.y - it.y } ?: return false
                val dx = e1?.let { e2.x - it.x } ?: return false
                // Needs a vertical-dominant fling of at least 120 px.
                if (abs(dy) < abs(dx) || abs(dy) < 120f) return false
                val keyCode = if (dy < 0) KeyEvent.KEYCODE_DPAD_UP else KeyEvent.KEYCODE_DPAD_DOWN
                target.activity?.apply { dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, keyCode)); dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, keyCode)) }
                return true
    }
}
