/*
 * Acts as one View.OnKeyListener for several kinds of list item, with kind choosing how holder and
 * extra are cast and which keys are handled. A kind paired with the wrong holder or extra fails
 * with ClassCastException when a key arrives. Returning true consumes the key so the platform's
 * default focus search does not run, while false leaves the key to that search. Kinds 1, 2 and 3
 * and the default branch act only on ACTION_DOWN for chosen keys, while kinds 4 and 5 hand every
 * key event to a callback.
 */
package app.player

import android.view.KeyEvent
import android.view.View
import android.widget.FrameLayout
import androidx.media3.ui.DefaultTimeBar
import androidx.recyclerview.widget.RecyclerView
import app.browse.CarouselHolder
import app.browse.DetailHost
import app.browse.FocusRestoreRunnable
import app.common.BindingRefs
import app.model.SourceItem
import app.poster.PosterAdapter
import app.poster.PosterHolder
import app.ribbon.HeaderHolder
import app.rows.RowCardHolder
import app.rows.RowItemHolder
import app.series.SeriesRowHolder
import com.debridxtream.tv.R

internal class KeyHandler(
    @JvmField val kind: Int,
    @JvmField val holder: Any?,
    @JvmField val extra: Any?,
) : View.OnKeyListener {
    override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
        when (kind) {
            1 -> {
                val carouselHolder = holder as CarouselHolder
                val details = extra as SourceItem
                // Events that are not ACTION_DOWN, such as ACTION_UP, return false, so one press
                // moves the selection once.
                if (event.action != KeyEvent.ACTION_DOWN) {
                    return false
                }
                val pos = carouselHolder.b()
                // A result of -1 from b() ends handling without consuming the key.
                if (pos == -1) {
                    return false
                }
                val rv = v.parent as? RecyclerView ?: return false
                val adapter = rv.adapter ?: return false
                return when (keyCode) {
                    KeyEvent.KEYCODE_DPAD_UP -> {
                        // At the first item, up is consumed and reported through onTopReached
                        // instead of moving.
                        if (pos > 0) {
                            val target = pos - 1
                            rv.m0(target)
                            rv.post(ScrollToPositionRunnable(rv, target, 3))
                        } else {
                            carouselHolder.callbacks.onTopReached.invoke()
                        }
                        true
                    }
                    KeyEvent.KEYCODE_DPAD_DOWN -> {
                        // At the last item, down is still consumed so focus cannot leave the list;
                        // with itemCount 5 and pos 4 nothing moves.
                        if (pos < adapter.itemCount - 1) {
                            val target = pos + 1
                            rv.m0(target)
                            rv.post(ScrollToPositionRunnable(rv, target, 3))
                        }
                        true
                    }
                    KeyEvent.KEYCODE_DPAD_CENTER,
                    KeyEvent.KEYCODE_ENTER,
                    -> {
                        carouselHolder.callbacks.onItemSelected.invoke(details)
                        true
                    }
                    else -> false
                }
            }
            2 -> {
                val seriesHolder = holder as SeriesRowHolder
                val button = extra as View
                if (event.action == KeyEvent.ACTION_DOWN) {
                    when (keyCode) {
                        KeyEvent.KEYCODE_DPAD_UP -> {
                            // When RecyclerView.O(button) is above zero the key is left to default
                            // handling, so only other values reach the exit checks below.
                            if (RecyclerView.O(button) > 0) {
                                return false
                            }
                            // Up is consumed without moving focus when the holder refuses to exit.
                            if (!seriesHolder.canExitUp()) {
                                return true
                            }
                            val positioned =
                                (seriesHolder.binding as BindingRefs).panel as DetailHost
                            // Without a close button the key is still consumed, so focus stays
                            // where it is.
                            val close = positioned.fragment.closeButton ?: return true
                            val ui = close.resources
                            close.isFocusable = true
                            // Focusability in touch mode follows the ui_uses_dpad_focus boolean
                            // resource.
                            close.isFocusableInTouchMode = ui.getBoolean(R.bool.ui_uses_dpad_focus)
                            // If the plain request fails, a directional request is tried; the
                            // restore runnable is posted afterwards either way.
                            if (!close.requestFocus()) {
                                close.requestFocus(33)
                            }
                            close.post(FocusRestoreRunnable(seriesHolder, close, 1))
                            return true
                        }
                        KeyEvent.KEYCODE_DPAD_RIGHT -> {
                            seriesHolder.focusNext()
                            return true
                        }
                    }
                }
                return false
            }
            3 -> {
                val headerHolder = holder as HeaderHolder
                val ribbonTab = extra as () -> Unit
                return if (event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_LEFT && headerHolder.b() == 0) {
                    ribbonTab.invoke()
                    true
                } else {
                    false
                }
            }
            4 -> {
                val ribbonHolder = holder as RowItemHolder
                // Kinds 4 and 5 forward every action, not only presses, together with the holder's
                // b() value; a null callback or a value of -1 leaves the key unhandled.
                val ribbonKey = extra as ((Int, Int, KeyEvent) -> Boolean)?
                val pos = ribbonHolder.b()
                if (pos != -1 && ribbonKey != null) {
                    return ribbonKey.invoke(pos, keyCode, event)
                }
                return false
            }
            5 -> {
                val ribbonHolder = holder as RowCardHolder
                // Same forwarding as kind 4, for a RowCardHolder.
                val ribbonKey = extra as ((Int, Int, KeyEvent) -> Boolean)?
                val pos = ribbonHolder.b()
                if (pos != -1 && ribbonKey != null) {
                    return ribbonKey.invoke(pos, keyCode, event)
                }
                return false
            }
            else -> {
                val posterHolder = holder as PosterHolder
                val footer = extra as PosterAdapter
                // Only right presses are checked; with itemCount 10 and pos 9, nextPos 10 is past
                // the end, so the key is consumed and focus stays on the last poster.
                if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && event.action == KeyEvent.ACTION_DOWN) {
                    val pos = posterHolder.b()
                    if (pos != -1) {
                        val nextPos = pos + 1
                        if (nextPos >= footer.itemCount) {
                            return true
                        }
                        val rv = (posterHolder.binding.root as FrameLayout).parent as? RecyclerView ?: return false
                        val layoutManager = rv.layoutManager
                        val nextView = layoutManager?.B(nextPos)
                        // When layoutManager.B(nextPos) gives no view or an unfocusable one, the
                        // handler plays a sound effect, calls m0, posts a ScrollToPositionRunnable
                        // and consumes the key; a focusable next view returns false so default
                        // focus search moves right.
                        if (nextView == null || !nextView.isFocusable) {
                            v.playSoundEffect(3)
                            rv.m0(nextPos)
                            rv.post(ScrollToPositionRunnable(rv, pos, 7))
                            return true
                        }
                    }
                }
                return false
            }
        }
    }
}
