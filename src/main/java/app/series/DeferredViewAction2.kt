/*
 * A Runnable that applies one int value to a target, both cast according to a kind fixed at
 * construction. The kinds are: a row position to focus in a sources sheet, an icon size, a
 * focus-change type, a value passed straight through, a tracked target to release, a progress
 * percent, a search result value, a side sheet state, and, for any other kind, a row to focus in a
 * shimmer host's list. A target that does not match its kind fails the cast when run.
 */
package app.series

import android.view.View
import com.google.android.material.button.MaterialButton
import com.google.android.material.sidesheet.SideSheetBehavior
import app.series3.ShimmerStateController
import app.ui2.PosterViewHolder
import app.ui2.SearchBar

/** DeferredViewAction's kinds 1 and up, split out (out of the build). */
class DeferredViewAction2(
    private val target: Any,
    private val value: Int,
    private val kind: Int
) : Runnable {

    override fun run() {
        when (kind) {
            1 -> {
                val obj = target as SourcesSheet
                val rv = obj.rvSources
                val holder = rv.J(value)
                // When there is no holder for the position, focus goes to the sheet's default
                // instead.
                if (holder != null) holder.itemView.requestFocus()
                else obj.requestDefaultFocus()
            }
            2 -> {
                val obj = target as MaterialButton
                MaterialButton.h0
                obj.iconSize = value
            }
            3 -> {
                val thisFocusManager = (target as g2.c_2).b
                val type = value
                // Types -3 and -2 share this branch. -2 always takes the first path, while -3
                // takes it only when the extra check holds and otherwise passes 4.
                if (type == -3 || type == -2) {
                    val shouldDuck = type == -2 || thisFocusManager.d?.a == 1
                    if (shouldDuck) {
                        thisFocusManager.c?.let { fc ->
                            fc.a.S1(
                                0,
                                1,
                                fc.a.t1()
                            )
                        }
                        thisFocusManager.c(3)
                    } else {
                        thisFocusManager.c(4)
                    }
                } else if (type == -1) {
                    // Permanent focus loss
                    thisFocusManager.c?.let { fc ->
                        fc.a.S1(
                            -1,
                            2,
                            fc.a.t1()
                        )
                    }
                    thisFocusManager.a()
                    thisFocusManager.c(1)
                } else if (type == 1) {
                    // Focus gained
                    thisFocusManager.c(2)
                    thisFocusManager.c?.let { fc ->
                        fc.a.S1(
                            1,
                            1,
                            fc.a.t1()
                        )
                    }
                } else {
                    // Any type other than -3, -2, -1 and 1, such as 0 or 2, is only logged.
                    a2.a_2.o("Unknown focus change type: ", type, "AudioFocusManager")
                }
            }
            4 -> {
                (target as h0.b_2).i(value)
            }
            5 -> {
                val dispatcher = target as ic.g_2
                val player = dispatcher.a
                val tracker = dispatcher.j
                val routine = tracker.get(value)
                nm.d_2.v(
                    routine != null,
                    "Tried to release nonexistent target: %s",
                    value
                )
                // Every key that h returns for the value is passed on before the routine itself is
                // released.
                for (key in dispatcher.h.k0(value)) {
                    player.f().e(key)
                }
                val seizer = player.f()
                // The !! throws NullPointerException when the tracker held nothing for the value.
                val released = routine!!.b(seizer.c())
                (seizer.b as ic.z_2).c.e(released)
                // After the release, both the tracker entry and the routine's entry in k are
                // removed.
                tracker.remove(value)
                dispatcher.k.remove(routine.a)
            }
            6 -> {
                // Sets the progress width as a percentage of the track width
                val o = target as PosterViewHolder
                val parentWidth = o.progressTrack.width
                val view = o.progressView
                val lp = view.layoutParams
                // The multiplication is done in float. A 400 px track at 25 gives 100 px, and a
                // track not yet measured (width 0) gives 0. Values outside 0 to 100 are not
                // clamped.
                lp.width = (parentWidth * value / 100f).toInt()
                view.layoutParams = lp
            }
            7 -> {
                val obj = target as SearchBar
                val results = obj.results
                obj.applyResults(value, results)
            }
            8 -> {
                val obj = target as SideSheetBehavior<*>
                val state: Int = value
                val weakRef = obj.p
                // A cleared or unset reference leaves the sheet state unchanged.
                val sheet = weakRef?.get() as View?
                if (sheet != null) {
                    obj.y(sheet, state, false)
                }
            }
            else -> {
                (target as ShimmerStateController).host.recyclerView.J(value)?.itemView?.requestFocus()
            }
        }
    }
}
