/*
 * Bundles many unrelated deferred actions into one Runnable. A target object and an integer kind
 * pick the branch in run(), and that branch casts the target to the type it expects. The kinds
 * cover focus requests, cancelling a pending request, ON_PAUSE/ON_STOP dispatch, recomputing
 * poster-grid spans, hiding or removing views, recreating an activity, a per-frame animation step,
 * an emoji font load, player message delivery, and two periodic jobs. Each periodic job
 * reschedules itself with a new instance of the same kind. run() does not switch threads itself,
 * so the poster decides where each action runs; only some branches hand work on to an executor, a
 * handler or a Choreographer.
 */
package app.dispatch

import android.animation.ValueAnimator
import android.app.Activity
import android.os.Build
import android.os.SystemClock
import android.os.Trace
import android.view.Choreographer
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.media3.ui.DefaultTimeBar
import androidx.media3.ui.PlayerView
import androidx.recyclerview.widget.GridLayoutManager
import app.common.ValueHolder
import app.focus.GridSpacingDecoration
import app.movies.MoviesFragment
import app.movies.MoviesGridCallbacks
import app.player.InjectedFragmentBase
import app.player.OverlayVisibilityController
import app.player.PlayerFragment
import app.player.ZapChannel
import app.relay.RelayTask
import app.series.ListState
import app.series.ListStateController
import app.series.SeriesFragment
import app.series.SeriesGridCallbacks
import app.setup.SetupFragment
import app.tasks.TaskState
import app.work.RequestSlot
import app.work.StartTrigger
import com.debridxtream.tv.R
import com.google.android.material.button.MaterialButton
import com.google.android.material.carousel.CarouselLayoutManager
import java.nio.MappedByteBuffer

/**
 * Runnable that performs one of several deferred actions on [target], selected by [kind].
 */
public class DispatchTask(
    public val target: Any,
    public val kind: Int,
) : Runnable {

    /**
     * Binds the message as the target under kind 20, so run() hands it to g2.i0_2.b and wraps any
     * g2.m_2 it throws.
     */
    public constructor(player: g2.i0_2, message: g2.c1) : this(message, 20)

    /**
     * Each branch casts target without checking, so a target whose type does not match its kind
     * fails with ClassCastException. Any kind not listed, including negative values, falls into
     * the final else branch.
     */
    override fun run() {
        when (kind) {
            0 -> {
                // Focus goes to preferredFocusView when it is set, otherwise to scopesBox.
                val fragment = target as ScopesFragment
                (fragment.preferredFocusView ?: fragment.scopesBox).requestFocus()
            }

            1 -> {
                // The task is cancelled only while its state is neither done nor cancelled, so a
                // finished task is left alone. pendingRequest is cleared in every case, even when
                // no task was attached.
                val slot = target as RequestSlot
                val task = slot.task
                if (task != null) {
                    val state = task.state as TaskState
                    if (!state.done && !state.cancelled) {
                        task.cancel()
                    }
                }
                slot.pendingRequest = null
            }

            2 -> {
                val worker = (target as StartTrigger).worker
                // The worker is not run inline: a RelayTask of kind 11 is queued on the worker's
                // own executor.
                worker.executor.execute(RelayTask(worker, 11))
            }

            3 -> {
                val owner = target as androidx.lifecycle.k0_2
                val registry = owner.f
                // ON_PAUSE is dispatched only when owner.b is 0, and it sets c first. ON_STOP then
                // needs both a == 0 and c, so a stop is never dispatched before a pause has been
                // recorded. Afterwards d marks that the stop was sent.
                if (owner.b == 0) {
                    owner.c = true
                    registry.d(androidx.lifecycle.o_2.ON_PAUSE)
                }
                if (owner.a == 0 && owner.c) {
                    registry.d(androidx.lifecycle.o_2.ON_STOP)
                    owner.d = true
                }
            }

            4 -> {
                // Recomputes the grid column count from the measured width.
                val fragment = target as SeriesFragment
                // Work happens only when G() is true and the grid has a measured width. A width of
                // 0 means no layout has happened yet, and the division would give no usable count.
                if (fragment.G()) {
                    val width = fragment.rvSeriesGrid.width
                    if (width > 0) {
                        val density = fragment.resources.displayMetrics.density
                        val gap = fragment.resources.getDimensionPixelSize(R.dimen.grid_spacing_medium)
                        val cellWidth = fragment.resources.getDimensionPixelSize(R.dimen.poster_top_10_width) + gap
                        val minCellWidth = (100 * density).toInt()
                        // The cell is the poster width plus one gap, but never narrower than
                        // 100dp. Example with density 2, gap 16 and poster 200: cellWidth 216,
                        // minimum 200, and 1920/216 = 8 columns. A 300px grid gives 1 and is
                        // raised to the floor of 2. The result always falls between 2 and 8.
                        val columns = (width / (if (cellWidth < minCellWidth) minCellWidth else cellWidth)).coerceIn(2, 8)
                        val gridView = fragment.rvSeriesGrid
                        val layoutManager = gridView.layoutManager as? GridLayoutManager
                        // Nothing changes when the span count already matches, so repeated posts
                        // cost one measurement each and trigger no rebind.
                        if (layoutManager != null && layoutManager.spanCount != columns) {
                            layoutManager.spanCount = columns
                            fragment.gridSpanCount = columns
                            // Every existing decoration is removed before the new
                            // GridSpacingDecoration is added, so the old and new spacing never
                            // stack.
                            while (fragment.rvSeriesGrid.itemDecorationCount > 0) fragment.rvSeriesGrid.i0()
                            fragment.rvSeriesGrid.addItemDecoration(GridSpacingDecoration(columns, gap))
                            val adapter = fragment.rvSeriesGrid.adapter
                            if (adapter != null) {
                                // All items are marked changed so that every visible cell rebinds
                                // under the new span count.
                                adapter.notifyItemRangeChanged(0, fragment.rvSeriesGrid.adapter?.itemCount ?: 0, null)
                            }
                        }
                    }
                }
            }

            5 -> {
                val controller = target as ListStateController
                // The anchor is focused only when the owning fragment passes G(). A null
                // focusAnchor is skipped.
                if ((controller.fragment as SeriesFragment).G()) {
                    ((controller.holder as ValueHolder).value as SeriesGridCallbacks)
                        .owner.focusAnchor?.requestFocus()
                }
            }

            6 -> {
                (target as ListState).focusTarget.requestFocus()
            }

            7 -> {
                val reporter = target as c.l_2
                // The stored runnable runs at most once: b is cleared after it returns. If it
                // throws, b stays set.
                val runnable = reporter.b
                if (runnable != null) {
                    runnable.run()
                    reporter.b = null
                }
            }

            8 -> c.p_2.a(target as c.p_2)

            9 -> {
                val controller = target as OverlayVisibilityController
                // The overlay stays visible only when keepVisible() is true and sticky is also
                // set; in every other case it is hidden.
                if (!controller.keepVisible() || !controller.sticky) controller.hide()
            }

            10 -> {
                (target as InjectedFragmentBase).fragment.refreshOverlay()
            }

            11 -> {
                // Nothing happens when the poster has no parent or its parent is not a ViewGroup.
                val poster = target as ImageView
                (poster.parent as? ViewGroup)?.removeView(poster)
            }

            12 -> {
                // One-shot: the pending channel is cleared before the callback runs.
                val sink = target as a2.q_2
                (sink.d as ZapChannel?)?.let {
                    // A second run, or a reentrant run while the callback executes, finds d empty
                    // and does nothing.
                    sink.d = null
                    (sink.c as ZapCallback).invoke(it)
                }
            }

            13 -> {
                (target as PlayerFragment)
                    .toastView?.visibility = View.GONE
            }

            14 -> {
                // Delegates to the static MaterialButton.b with this button.
                MaterialButton.b(target as MaterialButton)
            }

            15 -> {
                val fragment = target as SetupFragment
                // The sync state is reset only while G() is true. waitingForSync is cleared and
                // refreshUi runs even when setupLogic is null or already finishing.
                if (fragment.G()) {
                    val playlistSetupLogic = fragment.setupLogic
                    if (playlistSetupLogic != null) {
                        // The finishing flag makes this block run once per setup logic. The status
                        // text is updated, and the repeating dotsRunnable is removed from the
                        // handler before finish() is called.
                        if (!playlistSetupLogic.finishing) {
                            playlistSetupLogic.finishing = true
                            playlistSetupLogic.statusText.text = playlistSetupLogic.statusText.context.getString(
                                R.string.c_tv_added_syncing
                            )
                            playlistSetupLogic.handler.removeCallbacks(playlistSetupLogic.dotsRunnable)
                            playlistSetupLogic.finish()
                        }
                    }
                    fragment.waitingForSync = false
                    fragment.refreshUi()
                }
            }

            16 -> {
                // Recreates the activity; on API 26/27 it goes through the reflective relaunch hook.
                val activity = target as Activity
                // A finishing activity is never recreated.
                if (!activity.isFinishing) {
                    val mainHandler = f0.e_2.g
                    val relaunchMethod = f0.e_2.f
                    val sdk = Build.VERSION.SDK_INT
                    // On API 28 and newer, activity.recreate() is used directly.
                    if (sdk >= 28) {
                        activity.recreate()
                    } else {
                        // The reflective path is attempted only when relaunchMethod is present on
                        // API 26/27 (any sdk qualifies on other versions) and at least one of
                        // f0.e_2.e or f0.e_2.d is set. Otherwise the code drops straight to the
                        // plain recreate below.
                        if ((sdk != 26 && sdk != 27 || relaunchMethod != null) && (f0.e_2.e != null || f0.e_2.d != null)) {
                            try {
                                val token = f0.e_2.c.get(activity)
                                if (token != null) {
                                    val activityThread = f0.e_2.b.get(activity)
                                    if (activityThread != null) {
                                        val application = activity.application
                                        val callbacks = f0.d_2(activity)
                                        application.registerActivityLifecycleCallbacks(callbacks)
                                        // The callbacks are registered before the relaunch, and a
                                        // runnable carrying the callbacks and token is posted to
                                        // the main handler first.
                                        mainHandler.post(b9.f_2(callbacks, token, 2, false))
                                        val relaunch = sdk == 26 || sdk == 27
                                        try {
                                            if (relaunch) {
                                                // On API 26/27 the relaunch is invoked on the
                                                // activity-thread object with the token and fixed
                                                // arguments; otherwise recreate() is used.
                                                relaunchMethod.invoke(activityThread, token, null, null, 0, false, null, null, false, false)
                                            } else {
                                                activity.recreate()
                                            }
                                        } finally {
                                            // The finally block always posts the second runnable
                                            // with the application and callbacks, whether the
                                            // relaunch succeeded or threw.
                                            mainHandler.post(b9.f_2(application, callbacks, 3, false))
                                        }
                                        // This return skips the fallback recreate, so a successful
                                        // reflective path never recreates the activity twice.
                                        return
                                    }
                                }
                            } catch (throwable: Throwable) {
                                // Reflection failed; fall back to a plain recreate below.
                            }
                        }
                        // Reached when the token or thread object is null, when the guard above
                        // fails, or when reflection threw.
                        activity.recreate()
                    }
                }
            }

            17 -> {
                // Advances every running animation by one frame.
                val handler = (target as f1.c_2).c.b as f1.c_2
                val frameTime = SystemClock.uptimeMillis()
                val animations = handler.b
                val currentTime = SystemClock.uptimeMillis()
                for (index in 0 until animations.size) {
                    val animation = animations[index] as f1.f_2?
                    if (animation != null) {
                        val delays = handler.a
                        val delayTime = delays.get(animation) as Long?
                        if (delayTime != null) {
                            // Entries whose stored delay time is at or after now are skipped this
                            // frame. Once the time has passed, the entry is removed from the delay
                            // map and the animation advances.
                            if (delayTime >= currentTime) {
                                continue
                            }
                            delays.remove(animation)
                        }
                        val lastFrameTime = animation.i
                        // On the first frame (i == 0) only the frame time is recorded and c is
                        // called with the current b. No step is taken, because there is no
                        // previous time to measure from.
                        if (lastFrameTime == 0L) {
                            animation.i = frameTime
                            animation.c(animation.b)
                        } else {
                            animation.i = frameTime
                            val durationScale = f1.f_2.b().g
                            // The elapsed time is divided by the duration scale. Example: frames
                            // 16 ms apart at scale 0.5 give deltaT 32. A scale of 0 gives
                            // Int.MAX_VALUE as deltaT instead of dividing by zero.
                            val deltaT = if (durationScale == 0.0f) {
                                2147483647L
                            } else {
                                ((frameTime - lastFrameTime) / durationScale).toLong()
                            }
                            val finished: Boolean
                            // When o is set, the pending n (if any) is first moved into m.i. b is
                            // then snapped to m.i and a to 0, and the animation counts as finished
                            // this frame.
                            if (animation.o) {
                                val pendingPosition = animation.n
                                if (pendingPosition != Float.MAX_VALUE) {
                                    animation.m.i = pendingPosition.toDouble()
                                    animation.n = Float.MAX_VALUE
                                }
                                animation.b = animation.m.i.toFloat()
                                animation.a = 0.0f
                                animation.o = false
                                finished = true
                            } else {
                                // With a pending n, the step is split in two halves: the first
                                // half uses the current m.i, then n is stored into m.i and the
                                // second half continues from the midpoint result.
                                if (animation.n != Float.MAX_VALUE) {
                                    val spring = animation.m
                                    val halfDeltaT = deltaT / 2L
                                    val midState = spring.c(animation.b.toDouble(), animation.a, halfDeltaT)
                                    val nextSpring = animation.m
                                    nextSpring.i = animation.n.toDouble()
                                    animation.n = Float.MAX_VALUE
                                    val endState = nextSpring.c(midState.a.toDouble(), midState.b, halfDeltaT)
                                    animation.b = endState.a
                                    animation.a = endState.b
                                } else {
                                    val nextState = animation.m.c(animation.b.toDouble(), animation.a, deltaT)
                                    animation.b = nextState.a
                                    animation.a = nextState.b
                                }
                                // b is clamped into the range [h, g] before the end test, and
                                // again after it, so the value passed to c never leaves that
                                // range.
                                animation.b = Math.max(animation.b, animation.h)
                                animation.b = Math.min(animation.b, animation.g)
                                val currentPosition = animation.b
                                val currentVelocity = animation.a
                                val spring = animation.m
                                // The animation ends when |a| is below m.e and b is within m.d of
                                // m.i. b is then snapped exactly onto m.i with a zeroed.
                                if (Math.abs(currentVelocity) < spring.e && Math.abs(currentPosition - spring.i.toFloat()) < spring.d) {
                                    animation.b = animation.m.i.toFloat()
                                    animation.a = 0.0f
                                    finished = true
                                } else {
                                    finished = false
                                }
                            }
                            animation.b = Math.min(animation.b, animation.g)
                            animation.b = Math.max(animation.b, animation.h)
                            animation.c(animation.b)
                            if (finished) {
                                val endListeners = animation.k
                                animation.f = false
                                val activeHandler = f1.f_2.b()
                                // A finished animation is dropped from the delay map, and its list
                                // slot is set to null rather than removed. Removing it would shift
                                // the indices of the loop that is still iterating; f marks that
                                // compaction is needed.
                                activeHandler.a.remove(animation)
                                val callbacks = activeHandler.b
                                val position = callbacks.indexOf(animation)
                                if (position >= 0) {
                                    callbacks.set(position, null)
                                    activeHandler.f = true
                                }
                                // Resetting i to 0 means a later restart is again treated as a
                                // first frame.
                                animation.i = 0L
                                animation.c = false
                                for (listenerIndex in 0 until endListeners.size) {
                                    if (endListeners[listenerIndex] != null) {
                                        if (animation.b < 1.0f) {
                                            throw NullPointerException()
                                        }
                                        throw NullPointerException()
                                    }
                                }
                                // Null entries are removed from the end backwards, so each removal
                                // leaves the indices still to be checked unchanged.
                                for (listenerIndex in endListeners.size - 1 downTo 0) {
                                    if (endListeners[listenerIndex] == null) {
                                        endListeners.removeAt(listenerIndex)
                                    }
                                }
                            }
                        }
                    }
                }
                if (handler.f) {
                    // Null slots left by finished animations are compacted only after the frame
                    // loop, in reverse order for the same index reason.
                    for (index in animations.size - 1 downTo 0) {
                        if (animations[index] == null) {
                            animations.removeAt(index)
                        }
                    }
                    // When the list empties on API 33 and newer, the listener held in h.b is
                    // unregistered from ValueAnimator duration-scale changes and the holder is
                    // cleared.
                    if (animations.size == 0 && Build.VERSION.SDK_INT >= 33) {
                        val scaleListenerHolder = handler.h
                        ValueAnimator.unregisterDurationScaleChangeListener(scaleListenerHolder.b as f1.a_2)
                        scaleListenerHolder.b = null
                    }
                    handler.f = false
                }
                // Another frame callback is posted only while animations remain, so the loop stops
                // by itself once all have finished.
                if (animations.size > 0) {
                    (handler.e.b as Choreographer).postFrameCallback(f1.b_2(handler.d))
                }
            }

            18 -> {
                val manager = target as CarouselLayoutManager
                // Delegates to A0 on the carousel layout manager.
                manager.A0()
            }

            19 -> {
                val loader = target as g1.s_2
                // The check of x is made under loader.d. A null x means no one is waiting for the
                // result, so the load is skipped entirely.
                synchronized(loader.d) {
                    if (loader.x == null) {
                        return
                    }
                }
                runFontLoad(loader)
            }

            20 -> {
                val message = target as g2.c1
                try {
                    // A g2.m_2 failure is logged and rethrown wrapped in RuntimeException, so it
                    // surfaces on whichever thread runs this task.
                    g2.i0_2.b(message)
                } catch (e: g2.m_2) {
                    z1.k_2.p(
                        "ExoPlayerImplInternal",
                        "Unexpected error delivering message on external thread.",
                        e
                    )
                    throw RuntimeException(e)
                }
            }

            21 -> {
                // Recomputes the grid column count from the measured width.
                val fragment = target as MoviesFragment
                // Same span computation as the series grid, applied to rvMoviesGrid.
                if (fragment.G()) {
                    val width = fragment.rvMoviesGrid.width
                    if (width > 0) {
                        val density = fragment.resources.displayMetrics.density
                        val gap = fragment.resources.getDimensionPixelSize(R.dimen.grid_spacing_medium)
                        val cellWidth = fragment.resources.getDimensionPixelSize(R.dimen.poster_top_10_width) + gap
                        val minCellWidth = (100 * density).toInt()
                        val columns = (width / (if (cellWidth < minCellWidth) minCellWidth else cellWidth)).coerceIn(2, 8)
                        val gridView = fragment.rvMoviesGrid
                        val layoutManager = gridView.layoutManager as? GridLayoutManager
                        if (layoutManager != null && layoutManager.spanCount != columns) {
                            layoutManager.spanCount = columns
                            fragment.gridSpanCount = columns
                            while (fragment.rvMoviesGrid.itemDecorationCount > 0) fragment.rvMoviesGrid.i0()
                            fragment.rvMoviesGrid.addItemDecoration(GridSpacingDecoration(columns, gap))
                            val adapter = fragment.rvMoviesGrid.adapter
                            if (adapter != null) {
                                adapter.notifyItemRangeChanged(0, fragment.rvMoviesGrid.adapter?.itemCount ?: 0, null)
                            }
                        }
                    }
                }
            }

            22 -> {
                val controller = target as ListStateController
                // Movies counterpart of the series focus branch: the anchor is focused only while
                // G() passes.
                if ((controller.fragment as MoviesFragment).G()) {
                    ((controller.holder as ValueHolder).value as MoviesGridCallbacks)
                        .owner.focusAnchor?.requestFocus()
                }
            }

            23 -> {
                val collector = target as h2.g_2
                val eventTime = collector.I()
                // Records through N with the value returned by I(), then calls j on f.
                collector.N(eventTime, 1028, h2.e_2(eventTime, 10, 0.toByte()))
                collector.f.j()
            }

            24 -> {
                val timeBar = target as DefaultTimeBar
                // Calls d(false) on the time bar.
                timeBar.d(false)
            }

            25 -> {
                (target as h4.m_2).o()
            }

            26 -> {
                val playerView = target as PlayerView
                // Forces a redraw of the player view.
                playerView.invalidate()
            }

            27 -> {
                val sink = target as i2.c0_2
                // Once h0 reaches 300000, a flag is set on listener.b, whose cast type is chosen
                // by listener.a (4 versus any other value). h0 is then reset to 0, so the flag is
                // set at most once per crossing.
                if (sink.h0 >= 300_000L) {
                    val listener = sink.r
                    when (listener.a) {
                        4 -> (listener.b as androidx.media3.decoder.ffmpeg.c_2).e0 = true
                        else -> (listener.b as i2.e0_2).f1 = true
                    }
                    sink.h0 = 0L
                }
            }

            28 -> {
                val scheduler = target as fb.p_2
                val backfiller = scheduler.c as ic.c_2
                // The backfill runs through h under the label "Backfill Indexes", and its Int
                // result is logged as the number of documents written.
                val written = backfiller.b.h("Backfill Indexes", bf.b_2(backfiller, 28)) as Int
                nm.l_2.v(1, "IndexBackfiller", "Documents written: %s", written)
                // Each run enqueues a fresh kind-28 task after ic.c_2.g, so the backfill keeps
                // repeating for as long as u accepts the scheduling.
                val delay = ic.c_2.g
                (scheduler.b as nc.f_2).u(
                    nc.e_2.INDEX_BACKFILL,
                    delay,
                    DispatchTask(scheduler, 28)
                )
            }

            else -> {
                // Handles kind 29 and every kind without its own branch.
                val scheduler = target as b6.d_2
                val garbageCollector = scheduler.d as ic.g_2
                val collectTarget = scheduler.e as ic.l_2
                // Collection runs through h under the label "Collect garbage" with the collector
                // and its target.
                garbageCollector.a.h("Collect garbage", cd.a_2(7, garbageCollector, collectTarget))
                // b is set only after the collection call returns. The next run is then queued as
                // kind 29 after ic.l_2.d.
                scheduler.b = true
                val delay = ic.l_2.d
                (scheduler.c as nc.f_2).u(
                    nc.e_2.GARBAGE_COLLECTION,
                    delay,
                    DispatchTask(scheduler, 29)
                )
            }
        }
    }

    // Loads the emoji font, builds its metadata and reports the result to the loader's callback.
    private fun runFontLoad(loader: g1.s_2) {
        // Every failure, including the two explicit throws, lands in the catch below. loader.b()
        // therefore runs on both the success and the failure path.
        try {
            val fontInfo = loader.d()
            val resultCode = fontInfo.f
            if (resultCode == 2) {
                synchronized(loader.d) {
                }
            }
            // Any result code other than 0 aborts the load, and the code is included in the
            // message.
            if (resultCode != 0) {
                throw RuntimeException("fetchFonts result is not OK. ($resultCode)")
            }
            val repo = try {
                // The trace sections nest and each ends in a finally block, so they stay balanced
                // even when typeface creation or metadata parsing throws.
                Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface")
                val context = loader.a
                val fonts = arrayOf(fontInfo)
                Trace.beginSection("TypefaceCompat.createFromFontInfo")
                val typeface = try {
                    i0.f_2.a.t(context, fonts, 0)
                } finally {
                    Trace.endSection()
                }
                // Both the typeface and the mapped font buffer are required; if either is missing,
                // the load fails as "Unable to open file."
                val buffer: MappedByteBuffer? = p5.i0_2.F(loader.a, fontInfo.a)
                if (buffer == null || typeface == null) {
                    throw RuntimeException("Unable to open file.")
                }
                try {
                    Trace.beginSection("EmojiCompat.MetadataRepo.create")
                    a2.q_2(typeface, m8.f_2.K(buffer))
                } finally {
                    Trace.endSection()
                }
            } finally {
                Trace.endSection()
            }
            // The result is delivered under the same loader.d lock used in run(). A null x is
            // skipped with ?.
            synchronized(loader.d) {
                loader.x?.N(repo)
            }
            loader.b()
        } catch (throwable: Throwable) {
            // The failure is reported through M under the lock, mirroring how success is reported
            // through N.
            synchronized(loader.d) {
                loader.x?.M(throwable)
            }
            loader.b()
        }
    }
}
