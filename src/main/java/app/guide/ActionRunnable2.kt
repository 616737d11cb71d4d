/*
 * Runs one of several small actions picked by [kind], with [first] and [second] cast to the types
 * that kind needs. Kinds 2 to 4 forward player events to the player's listeners or analytics, and
 * kind 5 swaps the video surface for a new SurfaceTexture. Kind 6 passes a work id as text, kinds
 * 7 and 8 scroll an episode list to a pending episode, and any other kind delivers a result to a
 * callback.
 */
package app.guide

import android.graphics.SurfaceTexture
import android.view.Surface
import androidx.recyclerview.widget.RecyclerView
import app.cache3.EpisodeEntity2
import app.callback.ResultCallback
import app.dispatch3.DispatchRunnable
import app.home.ApiSource
import app.media.VideoDimensions
import app.player.Binding
import app.player.VideoSizeEvent
import app.preview.PreviewTransition
import app.renderer.RendererListener
import app.series.DeferredViewAction
import app.series3.ReadyCheck
import app.series3.ShimmerStateController
import app.surface.TextureSurfaceView
import app.util.ResultSource
import app.work.WorkEngine
import app.workids.WorkIdHandler
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList

/** The other screens' kinds of [ActionRunnable] (2 to 9), out of the build until their classes exist. */
class ActionRunnable2(
    @JvmField val kind: Int,
    @JvmField val first: Any,
    @JvmField val second: Any,
) : Runnable {
    override fun run() {
        if (false) {
        } else if (kind == 2) {
            val holder = first as ApiSource
            val videoSize = second as VideoDimensions
            val binding = holder.listener as RendererListener
            val b = (binding as Binding).player
            // The size is stored on the player before event 25 is sent, so a listener that reads
            // videoSize during the event sees the new value.
            b.videoSize = videoSize
            b.listeners.sendEvent(25, VideoSizeEvent(videoSize))
        } else if (kind == 3) {
            val holder = first as ApiSource
            val error = second as Exception
            val binding = holder.listener as RendererListener
            val handler = (binding as Binding).player.analytics
            // The event time is read once and used both for sendEvent and inside the
            // DispatchRunnable, so both carry the same time.
            val vm = handler.currentEventTime()
            handler.sendEvent(vm, 1030, DispatchRunnable(vm, error, 14))
        } else if (kind == 4) {
            val holder = first as ApiSource
            val statusJson = second as String
            val binding = holder.listener as RendererListener
            val handler = (binding as Binding).player.analytics
            val vm = handler.currentEventTime()
            handler.sendEvent(vm, 1019, DispatchRunnable(vm, statusJson, 22))
        } else if (kind == 5) {
            val state = first as TextureSurfaceView
            val texture = second as SurfaceTexture
            // The old texture and surface are kept so they are released only after every
            // listener's player has switched to the new surface.
            val oldTexture = state.surfaceTexture
            val oldSurface = state.surface
            val surface = Surface(texture)
            state.surfaceTexture = texture
            state.surface = surface
            // Iterating a CopyOnWriteArrayList walks a snapshot, so listeners added or removed
            // during the loop do not disturb it.
            val holders = state.listeners as CopyOnWriteArrayList<Binding>
            for (h in holders) h.player.setVideoSurface(surface)
            oldTexture?.release()
            oldSurface?.release()
        } else if (kind == 6) {
            val vm = first as WorkEngine
            val value = (second as UUID).toString()
            WorkIdHandler.handle(vm, value)
        } else if (kind == 7) {
            val shimmerStateController = first as ShimmerStateController
            val recyclerView = second as RecyclerView
            val dataSource = shimmerStateController.config.isReady as ReadyCheck
            // Kind 8 is posted with the pending id only when the ready check returns true and D on
            // the RecyclerView is false; otherwise nothing happens.
            if (dataSource.invoke() as Boolean && !android.support.v4.media.session.b_2.D(recyclerView)) {
                val pendingId = shimmerStateController.pendingId
                if (pendingId != null) {
                    shimmerStateController.views.recyclerView.post(ActionRunnable(8, shimmerStateController, pendingId))
                }
            }
        } else if (kind == 8) {
            val shimmerStateController = first as ShimmerStateController
            val id = second as String
            val vm = shimmerStateController.pager
            val adapter = shimmerStateController.views
            if (vm != null) {
                var targetPosition = -1
                // Finds the first item on the current page whose id matches. With no match, or
                // with no pager, nothing scrolls.
                for ((index, ep) in (vm.currentPage().items as Iterable<EpisodeEntity2>).withIndex()) {
                    if (ep.id == id) {
                        targetPosition = index
                        break
                    }
                }
                if (targetPosition != -1) {
                    // The DeferredViewAction is posted rather than run at once, so it runs after
                    // m0 returns and after any work already queued on the RecyclerView.
                    adapter.recyclerView.m0(targetPosition)
                    adapter.recyclerView.post(DeferredViewAction(shimmerStateController, targetPosition, 9))
                }
            }
        } else {
            val state = first as ResultSource
            val onClick = second as ResultCallback
            // Every kind other than 2 to 8 ends up here.
            onClick.onResult(state.result())
        }
    }
}
