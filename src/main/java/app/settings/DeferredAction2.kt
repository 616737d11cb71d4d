package app.settings

import app.search.MediaSearchController
import android.net.ConnectivityManager
import com.renvalor.debridxtreamiptv.data.model.XtreamCategory
import app.player.ConstraintCallback
import app.movie.detail.CategoryHolder
import app.movie.detail.CategoryViewModel
import h.AlertDialog
import kotlin.jvm.internal.Ref
import p5.Logger
import app.series3.StreamPanelState

/**
 * The roles of [DeferredAction] other than the PIN dialog's (1 a VOD category pick, 2 WorkManager's
 * network-constraint unregister, a library copy, else a stream panel update), split out with their
 * ids unchanged; out of the build until the classes they name exist.
 */
class DeferredAction2(
    @JvmField val first: Any?,
    @JvmField val second: Any?,
    @JvmField val third: Any?,
    @JvmField val functionId: Int,
) : () -> Unit {
    override fun invoke() {
        when (functionId) {
            1 -> {
                val vm = first as CategoryViewModel
                val config = second as CategoryHolder
                val category = third as XtreamCategory
                // Keeps the previous selection so both the old and the new entry get refreshed.
                val last = vm.selected
                vm.selected = config.b()
                vm.refresh(last)
                vm.refresh(vm.selected)
                vm.onSelect(category)
            }
            2 -> {
                val registered = first as Ref.BooleanRef
                val manager = second as ConnectivityManager
                val callback = third as ConstraintCallback
                // Unregisters only when the flag shows the callback was registered;
                // ConnectivityManager throws IllegalArgumentException for an unknown callback.
                if (registered.element) {
                    Logger.get().a(t5.i.a, "NetworkRequestConstraintController unregister callback")
                    manager.unregisterNetworkCallback(callback)
                }
            }

            else -> {
                // When the controller's lock is null, no items are updated.
                val vm = first as MediaSearchController
                val list = second as List<*>
                val state = third as StreamPanelState
                (vm.lock as PlaybackState2?)?.updateItems(state.resolvingStreamId, list)
            }
        }
    }
}
