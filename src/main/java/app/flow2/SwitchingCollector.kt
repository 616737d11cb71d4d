/*
 * Implements one FlowCollector whose behaviour depends on kind. Kind 0 shows a watched-state
 * entity on a MovieDetailFragment's binding. Kind 10 forwards values downstream while a suspend
 * predicate accepts them, and aborts collection otherwise. Any other kind reads each value as a
 * number and emits SharingCommand.START once, the first time it is positive. state and target are
 * cast differently for each kind, so they must match the kind chosen.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.flow2

import android.view.View
import com.debridxtream.tv.R
import com.renvalor.debridxtreamiptv.data.local.entity.WatchedStateEntity
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.SharingCommand
import kotlinx.coroutines.flow.internal.AbortFlowException

// One collector class serving several flows; `kind` selects which one.
class SwitchingCollector(
    val kind: Int,
    val state: Any?,
    val target: Any?,
) : FlowCollector<Any?> {

    suspend fun emitIfPositive(i: Int) {
        if (i <= 0) return
        val flag = state as Ref.BooleanRef
        // The shared BooleanRef stays set after the first START, so later positive values emit
        // nothing.
        if (flag.element) return
        flag.element = true
        val downstream = target as FlowCollector<SharingCommand>
        downstream.emit(SharingCommand.START)
    }

    override suspend fun emit(value: Any?) {
        when (kind) {
            0 -> {
                val entity = value as WatchedStateEntity?
                val fragment = target as MovieDetailFragment
                val watched = state as Ref.BooleanRef
                // A null entity counts as not watched.
                watched.element = entity != null && entity.isWatched
                val binding = fragment.binding
                binding!!.watchedBadge.visibility = if (watched.element) View.VISIBLE else View.GONE
                fragment.binding!!.markWatchedButton.text =
                    fragment.getString(if (watched.element) R.string.ui_mark_unwatched else R.string.ui_mark_watched)
                if (entity != null) {
                    val durationMs: Long = entity.durationMs
                    var number: Long? = durationMs
                    // A duration of zero or less counts as unknown and leaves durationText as it
                    // was.
                    if (durationMs <= 0L) number = null
                    if (number != null) {
                        val longValue = number.toLong()
                        val durationBinding = fragment.binding
                        durationBinding!!.durationText.text =
                            MovieDetailFragment.formatMinutes((longValue / 60000L).toInt())
                        fragment.binding!!.durationText.visibility = View.VISIBLE
                    }
                }
                return
            }
            10 -> {
                val predicate = state as suspend (Any?) -> Boolean
                // Throwing AbortFlowException with this collector stops upstream collection at the
                // first rejected value, so that value is never forwarded.
                if (!predicate(value)) throw AbortFlowException(this)
                val downstream = target as FlowCollector<Any?>
                downstream.emit(value)
                return
            }
        }
        emitIfPositive((value as Number).toInt())
    }
}
