package app.ui

import android.view.KeyEvent
import android.view.View
import android.view.animation.PathInterpolator

import androidx.lifecycle.u0_2

import app.dispatch.ActionDispatcher

import app.series.PlaybackState2

import com.debridxtream.tv.R
import com.renvalor.debridxtreamiptv.data.model.SidebarItem
import com.renvalor.debridxtreamiptv.data.model.XtreamStream
import com.renvalor.debridxtreamiptv.data.model.XtreamVodInfo
import com.renvalor.debridxtreamiptv.ui.vod.MovieDetailActivity

import app.movie.detail.MoviePlaybackStarter
import app.media.TitleNormalizer

import app.dispatch4.PostedAction

import repository.Stream

import app.home.ApiSource
import app.home.HomeFragment

import tl.e0_2

import app.live.LiveFragmentActions
import app.live.LiveUiState
import app.live.NumberInputCoroutine
import app.live.PlayerHolder
import app.live.SelectIndexAction

/**
 * The value of a decides what b is cast to and how p1 to p3 are read. Any value other than 0 to 5
 * treats b as PlayerHolder.
 */
class b_2(@JvmField val b: Any?, @JvmField val a: Int) : (Any?, Any?, Any?) -> Any? {
    /**
     * Ignores source and always builds case 0.
     */
    constructor(b: d_2, source: c_2) : this(b, 0)

    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? {
        return when (a) {
            0 -> {
                b as d_2
                d_2.x.set(b, null)
                b.i(null)
                Unit
            }

            1 -> {
                b as i
                b.c()
                Unit
            }

            2 -> {
                b as MovieDetailActivity
                val info = p1 as XtreamVodInfo
                val stream = p2 as Stream
                val resume = p3 as Boolean
                b.startPlayback(
                    MoviePlaybackStarter(b, info, stream, resume)
                )
                Unit
            }

            3 -> {
                b as ApiSource
                val fromSidebar = p1 as View
                val item = p2 as SidebarItem
                val expand = p3 as Boolean
                if (expand) {
                    val h = b.hostFragment as HomeFragment?
                    val capsule = h?.W?.findViewById<View>(R.id.sidebar_capsule)
                    if (h != null && capsule != null && h.sidebarView != null) {
                        // Move the capsule to the focused item's vertical position.
                        val sidebarY = h.requireSidebarView().y
                        // The item's y inside the sidebar plus the sidebar's own y. An item at 120
                        // in a sidebar at 40 puts the capsule at 160.
                        val targetY = fromSidebar.y + sidebarY
                        // Stops any running animation so it does not fight the new target.
                        capsule.animate().cancel()
                        // Nearly invisible: place the capsule directly, then fade it in.
                        if (capsule.alpha < 0.05f) {
                            capsule.y = targetY
                            capsule.animate().alpha(1f).setDuration(220).start()
                        } else {
                            capsule.animate()
                                .y(targetY).alpha(1f)
                                .setDuration(320)
                                .setInterpolator(b.capsuleInterpolator as PathInterpolator)
                                .start()
                        }
                    }
                    // Runs even when the host fragment, capsule or sidebar view is missing.
                    b.onItemFocused(item.title, null, fromSidebar)
                } else {
                    // Deferred capsule update after the item loses focus.
                    val f = b.hostFragment as HomeFragment?
                    val capsule = f?.W?.findViewById<View>(R.id.sidebar_capsule)
                    // Runs 80 ms later, only if the capsule exists. onItemUnfocused always runs.
                    capsule?.postDelayed(PostedAction(21, b, capsule), 80)
                    b.onItemUnfocused()
                }
                Unit
            }

            4 -> {
                b as ActionDispatcher
                val cause = p1 as Throwable
                b.invoke(cause)
                Unit
            }

            5 -> {
                b as PlaybackState2
                val position = p1 as Int
                val keyCode = p2 as Int
                val event = p3 as KeyEvent
                // Returns true, so the key is consumed, only for a key-down of DPAD_LEFT on
                // position 0.
                if (event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_LEFT && position == 0) {
                    val liveState = (b.host as LiveFragmentActions).viewModel.uiState.j() as LiveUiState
                    (b.onSelectIndex as SelectIndexAction).invoke(liveState.selectedIndex ?: 0)
                    true
                } else false
            }

            else -> {
                b as PlayerHolder
                val itemId = p1 as Int
                val keyCode = p2 as Int
                val event = p3 as KeyEvent

                // Stays false when channelSelector is null.
                var consumed = false
                val input = b.channelSelector
                if (input != null) {
                    val numberInput = input.overlayText
                    val owner = input.fragment
                    val adapter = input.adapter
                    val buffer = input.digitBuffer

                    consumed = when {
                        // Only key-down is handled, so key-up events are never consumed.
                        event.action != KeyEvent.ACTION_DOWN -> false

                        keyCode == KeyEvent.KEYCODE_DPAD_UP -> when {
                            // On item 0, UP clears jumpIndex and its result comes from onUp.
                            itemId == 0 -> {
                                input.jumpIndex = null; input.onUp.invoke()
                            }

                            else -> {
                                input.moveBy(itemId, -1); true
                            }
                        }

                        keyCode == KeyEvent.KEYCODE_DPAD_DOWN -> {
                            input.moveBy(itemId, 1); true
                        }

                        keyCode == KeyEvent.KEYCODE_DPAD_LEFT -> {
                            input.jumpIndex = null; input.onLeft.invoke()
                        }

                        // Unlike LEFT, RIGHT leaves jumpIndex as it is.
                        keyCode == KeyEvent.KEYCODE_DPAD_RIGHT -> input.onRight.invoke()

                        keyCode in KeyEvent.KEYCODE_0..KeyEvent.KEYCODE_9 -> {
                            val digit = keyCode - KeyEvent.KEYCODE_0
                            // With an empty adapter the digit is ignored but still consumed.
                            if (adapter.c() > 0) {
                                val current = buffer.toString()
                                // A leading zero is dropped. At four digits entry restarts: "1234"
                                // plus 5 gives "5".
                                val next = if (current.isEmpty() && digit == 0) null
                                else {
                                    (if (current.length >= 4) "" else current) + digit
                                }
                                if (next != null) {
                                    buffer.setLength(0)
                                    val display = buffer.append(next).toString()
                                    numberInput?.text = display
                                    numberInput?.visibility = View.VISIBLE
                                    // Cancelling the old hide job restarts the overlay timer on
                                    // each digit.
                                    input.hideJob?.cancel(null)
                                    input.hideJob =
                                        e0_2.w(u0_2.d(owner.D()), null, null, NumberInputCoroutine(input, null, 0), 3)
                                }
                            }
                            true
                        }

                        keyCode in KeyEvent.KEYCODE_A..KeyEvent.KEYCODE_Z -> {
                            // Lower-case letter for the pressed key.
                            val ch = Char(keyCode + 68)
                            // A letter discards any pending digit entry.
                            input.hideJob?.cancel(null)
                            buffer.setLength(0)
                            val channels = adapter.C().c
                            if (channels.isNotEmpty()) {
                                // Every item must be an XtreamStream, or the cast throws.
                                val names = channels.map { (it as XtreamStream).name }
                                val startIdx = itemId
                                var firstMatch: Int? = null
                                val count = names.size
                                if (count != 0) {
                                    // The search starts after the current item, wraps, and checks
                                    // the current item last. With count 5 and itemId 3 the order
                                    // is 4, 0, 1, 2, 3.
                                    for (i in 1..count) {
                                        val idx = (startIdx + i).mod(count)
                                        val name = names[idx]
                                        // Leading non-letters are skipped. A name with no letter
                                        // never matches.
                                        val lead =
                                            TitleNormalizer.normalize(name)
                                                .firstOrNull { it.isLetter() }
                                                ?.lowercaseChar()
                                        if (lead == ch) {
                                            firstMatch = idx
                                            break
                                        }
                                    }
                                }
                                if (firstMatch != null) {
                                    val chText = ch.toString().uppercase()
                                    numberInput?.text = chText
                                    numberInput?.visibility = View.VISIBLE
                                    input.hideJob?.cancel(null)
                                    input.hideJob = e0_2.w(u0_2.d(owner.D()), null, null, NumberInputCoroutine(input, null, 1), 3)
                                    val matchIdx = firstMatch!!
                                    // jumpIndex is set before focus moves to the match.
                                    input.jumpIndex = matchIdx
                                    input.focusPosition(matchIdx)
                                }
                            }
                            // Consumed even when no channel matches.
                            true
                        }

                        else -> false
                    }
                }
                consumed
            }
        }
    }
}
