/*
 * Runs one of many small jobs chosen by taskId, casting target to the type that job expects, so
 * each id must be paired with a matching target or the cast throws ClassCastException. Most
 * branches make a single call on the target, but several reschedule this same runnable: the dots
 * label re-posts itself after a delay, and the task-queue drain hands itself back to the executor
 * when a task throws. The reference-queue branch blocks in a loop until its thread is interrupted.
 * Any id not listed reaches the else branch, which animates and invalidates a fading drawable.
 */
package app.player.tasks

import android.os.SystemClock
import android.util.Log
import cache.ReferenceQueueThread
import com.bumptech.glide.o_2
import com.debridxtream.tv.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.renvalor.debridxtreamiptv.data.model.ContentType
import concurrent.ConnectionSet
import connection.SignOutCallback
import events.PlaybackFailure
import graphics.FadingDrawableContainer
import java.io.IOException
import java.lang.ref.ReferenceQueue
import java.util.Date
import java.util.concurrent.ThreadPoolExecutor
import java.util.logging.Level
import media.PlayerImpl
import app.player.AudioWedgeGuard
import app.player.LiveOsdController
import app.player.NextEpisodeController
import app.player.PlaybackOverlay
import app.player.PlaybackPoller
import app.player.PlayerHost
import player.ProbeState
import app.player.StreamSource
import refs.ReferenceWithData
import rpc.AddressUpdateTask
import rpc.AdjustableLimit
import rpc.AttemptTask
import rpc.ChannelEndpoint
import rpc.DeliveryHost
import rpc.DrainHost
import rpc.LimitDoubler
import rpc.PendingNotifier
import rpc.PlayerBase
import rpc.ReadyHost
import rpc.RequestMessagesTask
import rpc.RetryingStream
import rpc.RpcChannel
import rpc.ShutdownRunnable
import rpc.ShutdownTask
import rpc.SubchannelHandle
import status.CallStatus
import support.ConnectionOutcome
import support.TaskHolder
import trace.Tracing
import transport.AsyncWriter
import transport.HttpClientTransport
import transport.StreamState
import ui.ContentRefresher
import util.Util
import widget.DotsVerticalView

/**
 * target is the object the selected job acts on and taskId selects the job; both are fixed, so a
 * branch that reschedules itself repeats the same job on the same target.
 */
class PlayerTaskRunnable(@JvmField val target: Any, @JvmField val taskId: Int) : Runnable {

    override fun run() {
        when (taskId) {
            2 -> with(target as DeliveryHost) { delegate.flush() }
            22 -> with(target as ContentRefresher) { refresh() }
            18 -> with(target as com.google.android.gms.common.api.internal.o0_2) { j.k(ConnectionOutcome(4)) }
            19 -> with(target as com.google.android.gms.common.api.internal.v_2) {
                c = false
                val bottomSheet = e as BottomSheetBehavior<*>
                val dragHelper = bottomSheet.Q

                // While continueSettling() still reports motion, the target is invoked again with
                // its stored argument; once it stops, the sheet is acted on only if its state is
                // still STATE_SETTLING.
                if (dragHelper != null && dragHelper.continueSettling()) b(b)
                else if (bottomSheet.P == BottomSheetBehavior.STATE_SETTLING) bottomSheet.L(b)
            }
            26 -> with(target as ReferenceQueueThread) {
                // remove() blocks until a reference is enqueued, so this loop keeps the thread
                // waiting and exits only through interruption.
                while (true) {
                    try {
                        cleanUp((referenceQueue as ReferenceQueue<*>).remove() as ReferenceWithData)
                        continue
                    } catch (e: InterruptedException) {
                        // Restores the interrupt flag that InterruptedException cleared, so code
                        // further up the thread can still see the interruption.
                        Thread.currentThread().interrupt()
                        return
                    }
                }
            }
            17 -> with(((target as SignOutCallback).clientHolder as com.google.android.gms.common.api.internal.f0_2).b) { disconnect(this.javaClass.name + " disconnecting because it was signed out.") }
            28 -> with(target as DotsVerticalView) {
                // Modulo wraps the index: with three messages, index 2 becomes 0. An empty list
                // makes this throw ArithmeticException.
                index = (index + 1) % messages.size
                label.text = messages[index]
                // Re-posts this same runnable, so the label keeps rotating every 2200 ms until the
                // handler's callbacks are removed.
                rotationHandler.postDelayed(this@PlayerTaskRunnable, 2200)
            }
            8 -> with(target as ReadyHost) { delegate.flush() }
            // Shutdown is handed to the endpoint's syncExecutor instead of running on the calling
            // thread.
            7 -> with((target as SubchannelHandle).endpoint) { syncExecutor.execute(ShutdownRunnable(this, RpcChannel.SHUTDOWN_STATUS, 0)) }
            10 -> with(target as AttemptTask) { (holder.stream as RetryingStream).drain(attempt) }
            9 -> with(target as RetryingStream) { if (!closed) listener.onReady() }
            12 -> with(target as AsyncWriter) {
                val owner = transport
                try {
                    // Any buffered bytes are written before closing; a zero-size buffer skips the
                    // write.
                    val out = sink
                    if (out != null) {
                        val pending = buffer
                        val size = pending.size
                        if (size > 0L) out.write(pending, size)
                    }
                } catch (e: IOException) {
                    owner.onException(e)
                }
                // Each close sits in its own try, so a failed write or sink close still lets the
                // socket close; every IOException is passed to the transport.
                try {
                    sink?.close()
                } catch (e: IOException) {
                    owner.onException(e)
                }
                try {
                    socket?.close()
                } catch (e: IOException) {
                    owner.onException(e)
                }
            }
            27 -> with(target as ConnectionSet) { drainTaskQueue() }
            1 -> with(target as RequestMessagesTask) {
                try {
                    Tracing.traceTask()

                    with(decoder) {
                        if (!isClosed()) {
                            // The counter is raised only while the decoder is open, and before
                            // deliver() runs, so deliver() can see the new count.
                            pendingDeliveries += 1
                            deliver()
                        }
                    }
                } catch (e: Throwable) {
                    (this as StreamState).onDecodeFailure(e)
                }
            }
            // The idle timer is reset on every run; the resolver is refreshed only while the
            // channel is active.
            6 -> with((target as ShutdownTask).channel) { idleTimer.reset(); if (active) resolver.refresh() }
            13 -> with(target as LimitDoubler) {
                // Doubles the limit: 100 becomes 200. If doubling overflows to a negative Int,
                // coerceAtLeast keeps the old value instead.
                val newValue = (current * 2).coerceAtLeast(current)

                val collector = limit as AdjustableLimit
                // compareAndSet succeeds only if no other thread changed the value since current
                // was read, so the warning is logged only when this run's update took effect.
                if (collector.value.compareAndSet(current, newValue))
                    AdjustableLimit.logger.log(
                        Level.WARNING,
                        "Increased {0} to {1}",
                        arrayOf<Any?>(collector.name, newValue)
                    )

            }
            0 -> with(target as BindingRoot) {
                // The flag is cleared under this runnable's monitor, so another thread can
                // schedule a new rebind after this point.
                synchronized(this@PlayerTaskRunnable) { pendingRebind = false }
                // poll() does not block; this empties whatever references are already queued.
                while (true) if (BindingRoot.referenceQueue.poll() == null) break
                if (!root.isAttachedToWindow) {
                    // Removing before adding keeps the listener from being registered twice across
                    // repeated runs.
                    root.removeOnAttachStateChangeListener(BindingRoot.reattachListener)
                    root.addOnAttachStateChangeListener(BindingRoot.reattachListener)
                } else {
                    // If bindings are already executing, another rebind is requested instead of
                    // running executeBindings() reentrantly.
                    if (executingBindings) requestRebind()
                    else if (hasPendingBindings()) {
                        executingBindings = true
                        executeBindings()
                        executingBindings = false
                    }
                }
            }
            15 -> with(target as o_2) { c.o(this) }
            16 -> (target as com.google.android.gms.common.api.internal.f0_2).g()
            11 -> with(target as PendingNotifier) { notifyPending() }
            3 -> with(target as DrainHost) { delegate.drain() }
            14 -> with(target as HttpClientTransport) {
                // The frame handler starts on the executor before the stream limit is lifted and
                // pending streams are started under the lock.
                executor.execute(frameHandler)
                synchronized(lock) {
                    maxConcurrentStreams = Int.MAX_VALUE
                    startPendingStreams()
                }
            }
            4 -> with((target as AddressUpdateTask).owner as ChannelEndpoint) {
                // The transport is read before the fields are cleared so it can still be shut down
                // with UNAVAILABLE.
                val transport = pendingShutdownTransport
                pendingShutdownTask = null
                pendingShutdownTransport = null
                transport.shutdown(CallStatus.UNAVAILABLE.withDescription("InternalSubchannel closed transport due to address change"))
            }
            5 -> ((target as TaskHolder).owner as RpcChannel).exitIdle()
            else -> with(target as FadingDrawableContainer) {
                // invalidateSelf() follows so the drawable is redrawn with its new animation
                // state.
                animate(true)
                invalidateSelf()
            }
        }
    }

    /**
     * Runs queued tasks one at a time until nextTask(), called under the set's monitor, returns
     * null. Timing and log lines are produced only when FINE logging is enabled; for a task taking
     * 3 ms, the log reads "finished run in" followed by formatDuration(3000000).
     */
    private fun drainTaskQueue() {
        with(target as ConnectionSet) {
            while (true) {
                val task = synchronized(this@with) { nextTask() } ?: return
                // Every task taken here must already belong to a queue; a null queue throws
                // NullPointerException.
                val taskQueue = task.queue!!
                var elapsedNanos: Long = -1L
                val isLoggable = ConnectionSet.logger.isLoggable(Level.FINE)
                if (isLoggable) {
                    elapsedNanos = System.nanoTime()
                    Util.logTask(task, taskQueue, "starting")
                }

                try {
                    ConnectionSet.runTask(this, task)
                } catch (e: Throwable) {
                    try {
                        (backend.executor as ThreadPoolExecutor).execute(this@PlayerTaskRunnable)
                        throw e
                    } finally {
                        if (isLoggable) Util.logTask(
                            task,
                            taskQueue,
                            "failed a run in ".plus(
                                Util.formatDuration(
                                    System.nanoTime() - elapsedNanos
                                )
                            )
                        )
                    }
                }
                if (isLoggable) Util.logTask(
                    task,
                    taskQueue,
                    "finished run in ".plus(
                        Util.formatDuration(
                            System.nanoTime() - elapsedNanos
                        )
                    )
                )
            }
        }
    }
}
