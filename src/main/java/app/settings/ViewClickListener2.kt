/*
 * A single click listener shared by many screens: the kind given at construction picks a branch of
 * onClick, which casts target to the type that branch expects and calls into it. Kind and target
 * must be paired when the listener is made, since a mismatched target only fails, with a
 * ClassCastException, at the click. Any kind without its own branch falls to the last one, which
 * treats target as a PhoneDockController and plays its dock's stream when one is set.
 */
package app.settings

import app.search.o1_2
import android.view.View
import app.account.ActivationPoller
import app.common.RouterCallback
import app.dock.DockMenu
import app.error.RetryScreen
import app.guide.EpgChipController
import app.guide2.GuideFragment
import app.guide2.PhoneDockController
import app.movie.detail.SourceSet
import app.nav.ScreenRouter
import app.phone.browse.BrowseAction
import app.phone.browse.PhoneListAdapter
import app.phone.detail.Action
import app.reflect.ContentBinding
import app.search.MediaSearchController
import app.ui2.LibraryCard
import app.ui2.SearchResult
import com.debridxtream.tv.R
import com.renvalor.debridxtreamiptv.ui.debrid.seeall.DebridSeeAllActivity
import com.renvalor.debridxtreamiptv.ui.trailer.TrailerActivity
import app.player.k2_2
import g2.b0_2
import h4.d_2
import h4.m_2
import h4.r_2
import t2.h_2

/**
 * The kinds of [ViewClickListener] that serve other screens, or copy media3's player controls, split
 * out with their numbers unchanged; out of the build until the classes they name exist.
 */
internal class ViewClickListener2(val target: Any?, val kind: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            // The binding is forced non-null, so a click after the fragment's binding is cleared
            // throws instead of being ignored.
            1 -> (target as SettingsFragment).binding!!.panel?.visibility = View.GONE
            2 -> (target as k2_2).c(true)
            4 -> (target as ui.settings.adapters.Progress).onClick.invoke()
            5 -> (target as app.settings.adapters.Action).onClick.invoke()
            6 -> (target as ui.settings.adapters.Selection).onClick.invoke()
            7 -> (target as RetryScreen).showRetry()
            8 -> (target as TrailerActivity).finish()
            10 -> {
                val sourceSet = target as SourceSet
                // The filter state is replaced by a copy with cachedOnly flipped, e.g. false
                // becomes true; the toggle is then set from that new value and the list refreshed,
                // so the three steps must stay in this order.
                sourceSet.filterState = sourceSet.filterState.copy(cachedOnly = !sourceSet.filterState.cachedOnly)
                sourceSet.cachedOnlyToggle.setSelected(sourceSet.filterState.cachedOnly)
                sourceSet.refresh(false)
            }
            11 -> (target as m_2).k(!target.A0)
            12 -> {
                val controlView = (target as d_2).g
                val player = controlView.z0
                // Without a player, or when its B0(29) check fails, nothing changes and the popup
                // stays open.
                if (player != null && (player as o1_2).B0(29)) {
                    val params = (controlView.z0 as b0_2).w1()
                    val current = controlView.z0
                    val builder = h_2(params)
                    builder.b(1)
                    builder.l(1, false)
                    val updated = t2.i(builder)
                    (current as b0_2).M1(updated)
                    val adapter = controlView.f
                    // After the new parameters are sent, entry 1 of the adapter's text array
                    // becomes the auto-selection label, then the popup closes.
                    val auto = controlView.resources.getString(R.string.exo_track_selection_auto)
                    (adapter.f as Array<String>)[1] = auto
                    controlView.A.dismiss()
                }
            }
            13 -> {
                val holder = target as h4.i
                val controlView = holder.x
                // Rows 0 and 1 each pass a different list to d with the same anchor; any later
                // row, such as position 2, only dismisses the popup.
                val position = holder.b()
                val anchor = controlView.P
                if (position == 0) {
                    controlView.d(controlView.w, anchor)
                } else if (position == 1) {
                    controlView.d(controlView.y, anchor)
                } else {
                    controlView.A.dismiss()
                }
            }
            14 -> {
                val controlView = (target as d_2).g
                val player = controlView.z0
                // Same guard as kind 12, but the builder gets different settings and no adapter
                // text is changed.
                if (player != null && (player as o1_2).B0(29)) {
                    val params = (controlView.z0 as b0_2).w1()
                    val current = controlView.z0
                    val builder = h_2(params)
                    builder.b(3)
                    builder.p = -3
                    builder.k(null)
                    builder.o = 0
                    val updated = t2.i(builder)
                    (current as b0_2).M1(updated)
                    controlView.A.dismiss()
                }
            }
            15 -> {
                val overflow = target as r_2
                // g() runs for every click; which animator then starts depends on the clicked
                // view's id, and a view with neither id only gets g().
                overflow.g()
                if (view.id == R.id.exo_overflow_show) {
                    overflow.q.start()
                } else if (view.id == R.id.exo_overflow_hide) {
                    overflow.r.start()
                }
            }
            16 -> (target as BrowseAction).invoke()
            17 -> (target as PhoneListAdapter).onClick.invoke()
            18 -> (target as ActivationPoller).poll()
            19 -> (target as DebridSeeAllActivity).finish()
            20 -> {
                val controller = target as MediaSearchController
                // The search is stopped and dropped, then searching cleared and the progress
                // hidden; with no job the cancel is skipped but the rest still runs.
                controller.searchJob?.cancel(null)
                controller.searchJob = null
                controller.searching = false
                controller.progressView.visibility = View.GONE
            }
            21 -> (target as LibraryCard).onClick.invoke()
            // The action may be null, so a row without one ignores the click.
            22 -> (target as ActionRow).onClick?.invoke()
            23 -> (target as SearchResult).onClick.invoke()
            24 -> (target as Action).onClick.invoke()
            25 -> {
                val menu = target as DockMenu
                if ("settings" != "live") {
                    ScreenRouter.open(menu.host, "settings", RouterCallback(11))
                }
            }
            26 -> {
                val binding = target as ContentBinding
                val input = binding.input
                // A visible input is hidden; a missing, invisible or gone one is asked to show.
                binding.setInputVisible(!(input != null && input.visibility == View.VISIBLE))
            }
            27 -> (target as EpgChipController).onClick.invoke()
            28 -> (target as GuideFragment).z().T()
            else -> { target as PhoneDockController; target.dockController?.stream?.let { target.onChannelClick(it) } }
        }
    }
}
