/*
 * Routes one three-argument callback to unrelated actions picked by the int a. Each case casts b
 * and p1 to p3 to the types it needs. Case 0 clears a d_2, case 1 calls c on an i, case 2 starts
 * movie playback, case 3 moves the sidebar capsule on focus changes, case 4 forwards a Throwable,
 * and case 5 handles a D-pad key. Cases 0 to 4 return Unit, case 5 a Boolean, and any other a
 * returns null. If a does not match the object in b, the call throws ClassCastException.
 */
package app.ui

import android.view.KeyEvent
import android.view.View
import android.view.animation.PathInterpolator

import app.dispatch.ActionDispatcher

import app.series.PlaybackState2

import com.debridxtream.tv.R
import com.renvalor.debridxtreamiptv.data.model.SidebarItem
import com.renvalor.debridxtreamiptv.data.model.XtreamVodInfo
import com.renvalor.debridxtreamiptv.ui.vod.MovieDetailActivity

import app.movie.detail.MoviePlaybackStarter

import app.dispatch4.PostedAction

import repository.Stream

import app.home.ApiSource
import app.home.HomeFragment

import app.live.LiveFragmentActions
import app.live.LiveUiState
import app.live.SelectIndexAction

/**
 * The value of a decides what b is cast to and how p1 to p3 are read.
 */
class b_2(@JvmField val b: Any?, @JvmField val a: Int) : (Any?, Any?, Any?) -> Any? {
    /**
     * This form always selects case 0, and source is accepted but never stored.
     */
    constructor(b: d_2, source: c_2) : this(b, 0)

    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? {
        return when (a) {
            0 -> {
                b as d_2
                // x is set to null on b before i(null) is called, in that order.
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
                // All three casts run before anything starts, so a null or wrongly typed argument
                // throws here and no playback begins.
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
                // True when the item gains focus, which moves the capsule, and false when it loses
                // focus.
                if (expand) {
                    val h = b.hostFragment as HomeFragment?
                    val capsule = h?.W?.findViewById<View>(R.id.sidebar_capsule)
                    // The capsule moves only when the host, its capsule view and the sidebar view
                    // all exist; onItemFocused below runs either way.
                    if (h != null && capsule != null && h.sidebarView != null) {
                        // Move the capsule to the focused item's vertical position.
                        val sidebarY = h.requireSidebarView().y
                        // The sidebar's y is added to the item's y, so an item at 120 in a sidebar
                        // at 40 puts the capsule at 160.
                        val targetY = fromSidebar.y + sidebarY
                        // Cancelling first stops a running animation from overriding the new y and
                        // alpha.
                        capsule.animate().cancel()
                        // Nearly invisible: place the capsule directly, then fade it in.
                        if (capsule.alpha < 0.05f) {
                            capsule.y = targetY
                            capsule.animate().alpha(1f).setDuration(220).start()
                        } else {
                            // A visible capsule slides over 320 ms with the host's interpolator
                            // instead of jumping.
                            capsule.animate()
                                .y(targetY).alpha(1f)
                                .setDuration(320)
                                .setInterpolator(b.capsuleInterpolator as PathInterpolator)
                                .start()
                        }
                    }
                    b.onItemFocused(item.title, null, fromSidebar)
                } else {
                    // Deferred capsule update after the item loses focus.
                    val f = b.hostFragment as HomeFragment?
                    val capsule = f?.W?.findViewById<View>(R.id.sidebar_capsule)
                    // After 80 ms, PostedAction 21 runs on the capsule; with no capsule this is
                    // skipped, but onItemUnfocused still runs.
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
                // Only a press of D-pad left on position 0 is consumed; key-up events and any
                // other key or position return false.
                if (event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_LEFT && position == 0) {
                    // Reads the current live UI state and reselects its selectedIndex, or index 0
                    // when that is null.
                    val liveState = (b.host as LiveFragmentActions).viewModel.uiState.j() as LiveUiState
                    (b.onSelectIndex as SelectIndexAction).invoke(liveState.selectedIndex ?: 0)
                    true
                } else false
            }

            // The else-branch (the classic list's channel keys) is app.live.ChannelKeyHandler.
            else -> null
        }
    }
}
