/*
 * Packs many unrelated one-shot jobs into one Runnable. run() casts the untyped target to the type
 * that the taskId's branch expects and does that job, so a target that doesn't match its id fails
 * with a ClassCastException. The jobs include a one-time migration that rebuilds overlays for each
 * user, opening a stream with a health check, latch and counter decrements, a timer timeout, and
 * view focus, animation and surface cleanup. Any id without a branch of its own falls to the else
 * branch, which treats the target as a SurfaceHolder.
 */
package app.dispatch3

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText

import androidx.core.content.ContextCompat

import com.google.android.gms.common.api.internal.v_2
import com.google.android.material.sidesheet.SideSheetBehavior
import com.journeyapps.barcodescanner.BarcodeView
import com.renvalor.debridxtreamiptv.ui.licensing.ActivationActivity
import com.renvalor.debridxtreamiptv.ui.live.guide.EpgGridView

import java.util.Locale

import app.account.AccountFormView
import app.dispatch4.ActionRunnable
import app.bindings.Binding
import app.core.AccountHolder
import app.counters.Counter
import app.errors.Failures
import app.guide.GuideSearchAction
import app.guide.LiveTvGuideFragment
import app.helpers.Owner
import app.home.ContinueWatchingViewHolder
import app.home.HomeFragment
import app.home.HomeUiState
import app.home.HomeViewModel
import app.images.ImageHolder
import app.jobs.CancellableTask
import app.latch.CountedLatch
import app.live.Action
import app.live.CategoryFocusHelper
import app.live.LiveRailController
import app.live.PlayerHolder
import app.model.DocKey
import app.model.UserKey
import app.playback2.MultiTypeWrapper
import app.queue.PendingSet
import app.registry.Registrar
import app.scan.ScanController
import app.store.PendingTask
import app.stream.RemoteStream
import app.stream.StreamState
import app.stream.StreamTimeoutTask
import app.tasks.MigrationTask
import app.timer.TimerState
import app.timing.Request
import app.timing.Timeouts
import app.ui.binding.KeyboardController
import app.ui.binding.ViewControllers
import app.ui2.HeroBannerHolder
import app.ui2.SearchBar
import app.utils.AppHelpers
import app.utils.AppPrefs
import app.video.SurfaceHolder
import app.views.ViewRef
import app.widget.ViewHolder

/**
 * Runs one of several small tasks on [target], chosen by [taskId].
 */
class DispatchRunnable(
    val target: Any?,
    val taskId: Int
) : Runnable {

    /**
     * Some branches end by throwing rather than returning: branch 3 throws when the set has items,
     * and branch 8 always throws.
     */
    override fun run() {
        when (taskId) {
            0 -> {
                val migrationTask = target as MigrationTask
                // A one-element array lets the forEach lambda set the flag. Any row in
                // data_migrations for BUILD_OVERLAYS turns it on; without one the rebuild is skipped.
                val hasState = booleanArrayOf(false)
                // This branch takes its query, queue, index and store helpers from this
                // SqlDatabase.
                val sqlDatabase = migrationTask.database as SqlDatabase

                // Look for known migration state keys
                val cursor = sqlDatabase.query("SELECT migration_name FROM data_migrations")
                // The cursor is read to the end even after a match, so duplicate rows change
                // nothing.
                cursor.forEach { if (it.getString(0) == "BUILD_OVERLAYS") hasState[0] = true }

                if (hasState[0]) {
                    // Read all distinct UIDs with pending mutation queues
                    val uids = HashSet<String>()
                    // use closes the cursor even if a read throws. The HashSet drops repeated
                    // uids, so each user is rebuilt once.
                    sqlDatabase.query("SELECT DISTINCT uid FROM mutation_queues").openCursor().use {
                        while (it.moveToNext()) {
                            uids.add(it.getString(0))
                        }
                    }

                    val store = sqlDatabase.store

                    // Rebuild overlays for each user
                    for (uid in uids) {
                        val userKey = UserKey(uid)
                        val mutationQueue = sqlDatabase.queueFor(userKey, sqlDatabase.indexFor(userKey))
                        // Keys from all batches are merged into one set, so a document touched by
                        // several batches is read only once.
                        val keys = HashSet<DocKey>()
                        for (batch in mutationQueue.batches()) {
                            keys.addAll(batch.keys())
                        }
                        val extraQuery = sqlDatabase.extraFor(userKey)
                        val indexFor = sqlDatabase.indexFor(userKey)
                        // The stored documents for those keys are read and handed to commit. The 7
                        // goes unchanged to PendingTask's constructor.
                        PendingTask(store, mutationQueue, extraQuery, indexFor, 7).commit(store.read(keys))
                    }

                    // Remove the migration entry so it doesn't run again
                    sqlDatabase.execute("DELETE FROM data_migrations WHERE migration_name = ?", "BUILD_OVERLAYS")
                }
            }
            1 -> (target as AccountFormView).emailInput.requestFocus()
            2 -> (target as MultiTypeWrapper).acquireObject()
            3 -> {
                val pendingSet = target as PendingSet
                val iterator = pendingSet.items.iterator()
                // Only the first element matters: an empty set returns normally, while a non-empty
                // one throws whatever Failures.wrap builds from the iterator.
                if (iterator.hasNext()) {
                    throw Failures.wrap(iterator)
                }
            }
            4 -> {
                // Queues a follow-up: an ActionRunnable with id 6 over the same holder is
                // registered with the holder's controller, which must be a Registrar.
                val accountHolder = target as AccountHolder
                (accountHolder.controller as Registrar).register(
                    ActionRunnable(accountHolder, 6)
                )
            }
            5 -> {
                val streamHolder = target as StreamHolder
                val stream = streamHolder.stream as RemoteStream
                val name = stream.javaClass.simpleName
                val identity = System.identityHashCode(stream)
                // The identity hash is printed in hex, so a hash of 255 shows as (ff).
                AppHelpers.logFormatted(1, name, "(%x) Stream is open", identity)
                stream.state = StreamState.Open
                // The state and limiter are reset on every open, even if a health check is already
                // scheduled.
                stream.limiter.reset()
                // A health check is scheduled only when none is pending, so repeated opens don't
                // stack timers.
                if (stream.pending == null) {
                    stream.pending = stream.scheduler.schedule(
                        Timeouts.HEALTH_CHECK_TIMEOUT,
                        RemoteStream.HEALTH_CHECK_INTERVAL,
                        StreamTimeoutTask(stream, 1)
                    )
                }
            }
            6 -> {
                val timerState = target as TimerState
                // The timer slot is cleared before report and transition(3) run, so neither of
                // them sees an outstanding timer.
                timerState.timer = null
                AppPrefs.logMessage(timerState.phase == 1, "Timer should be canceled if we transitioned to a different state.")
                val locale = Locale.ENGLISH
                timerState.report("Backend didn't respond within 10 seconds\n")
                timerState.transition(3)
            }
            7 -> {
                val countedLatch = target as CountedLatch
                // count and closed are read and written only under the latch's lock, so concurrent
                // decrements can't lose an update. For example, count 1 drops to 0 and the latch
                // completes. A closed latch is left untouched.
                synchronized(countedLatch.lock) {
                    if (!countedLatch.closed) {
                        val newCount = countedLatch.count - 1
                        countedLatch.count = newCount
                        if (newCount <= 0L) {
                            // Going below zero means there were more decrements than the count
                            // allowed: 0 becomes -1, and the latch fails with
                            // IllegalStateException instead of completing again.
                            if (newCount < 0L) {
                                countedLatch.fail(IllegalStateException())
                            } else {
                                countedLatch.complete()
                            }
                        }
                    }
                }
            }
            8 -> {
                val throwable = target as Throwable
                // An OutOfMemoryError is rethrown as a new OutOfMemoryError that keeps the
                // original as its cause, so the error type is kept. Any other throwable is wrapped
                // in a RuntimeException.
                if (throwable is OutOfMemoryError) {
                    val oom = OutOfMemoryError("Firestore (25.0.0) ran out of memory. Check your queries to make sure they are not loading an excessive amount of data.")
                    oom.initCause(throwable)
                    throw oom
                }
                throw RuntimeException("Internal error in Cloud Firestore (25.0.0).", throwable)
            }
            9 -> {
                val pendingTask = target as PendingTask
                (pendingTask.request as Request).cancel()
                // The request is always cancelled. The future is cancelled and the callback run
                // only when a future exists.
                if (pendingTask.future != null) {
                    pendingTask.cancelFuture()
                    (pendingTask.callback as Runnable).run()
                }
            }
            10 -> {
                // Slow, endless zoom on the backdrop, anchored at its bottom center.
                val holder = target as HeroBannerHolder
                val image = holder.backdropImage
                // Pivots come from the current size, so before layout both width and height are 0
                // and the zoom anchors at the top-left corner instead.
                image.pivotX = image.width / 2.0f
                val scaled = holder.backdropImage
                scaled.pivotY = scaled.height.toFloat()
                val zoom = ObjectAnimator.ofPropertyValuesHolder(
                    scaled,
                    PropertyValuesHolder.ofFloat(View.SCALE_X, 1.0f, 1.06f),
                    PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.0f, 1.06f)
                )

                // One pass scales from 1.0 to 1.06 over 18 seconds. REVERSE with INFINITE then
                // scales back over the next 18 seconds, a 36-second cycle that never ends.
                zoom.duration = 18000
                zoom.repeatCount = ValueAnimator.INFINITE
                zoom.repeatMode = ValueAnimator.REVERSE
                zoom.interpolator = AccelerateDecelerateInterpolator()

                zoom.start()
                // The running animator is kept on the holder. This branch never stops it, so it
                // runs until something cancels it.
                holder.panAnimator = zoom
            }
            11 -> {
                val editText = target as EditText
                // Show the keyboard through the view's controller; fall back to
                // InputMethodManager when the view has none.
                var controller: KeyboardController? = ViewControllers.find(editText)
                if (controller != null) {
                    val impl = controller.impl
                    impl.show()
                }
                if (controller == null) {
                    val context = editText.context
                    // The flag value 1 is InputMethodManager.SHOW_IMPLICIT. If the service lookup
                    // returns null, nothing is shown.
                    ContextCompat.getSystemService(context, InputMethodManager::class.java)
                        ?.showSoftInput(editText, 1)
                }
            }
            // A null target is allowed here, and then nothing happens.
            13 -> {
                (target as CancellableTask?)?.cancel(null)
            }
            14 -> {
                ScanController.start((target as ViewHolder).view as BarcodeView)
            }
            15 -> {
                val owner = target as Owner
                val helper = owner.helper
                helper.enabled = false
                helper.update()
            }
            16 -> {
                // Reset state left on a holder that no longer has focus.
                val holder = target as ContinueWatchingViewHolder
                // Runs only if focus is still away from the item. If focus came back before this
                // ran, all state is kept.
                if (!holder.itemView.hasFocus()) {
                    holder.deferSceneCancel = false
                    holder.wasRecycled = false
                    if (holder.isExpanded) holder.hideQuickInfo()
                    // A collapse still queued on the view is removed before its reference is
                    // dropped, so it can't fire later.
                    holder.pendingCollapse?.let { holder.itemView.removeCallbacks(it) }
                    holder.pendingCollapse = null
                    // The bubble's animation is cancelled and the bubble hidden at once rather
                    // than faded out.
                    holder.quickInfoBubble?.let { bubble ->
                        bubble.animate().cancel()
                        bubble.visibility = View.GONE
                    }
                }
            }
            17 -> {
                val homeFragment = target as HomeFragment
                // The adapter gets whatever the view model's state holds at this moment. The cast
                // throws if that value isn't a HomeUiState.
                homeFragment.contentAdapter().submit(
                    ((homeFragment.viewModelLazy.value as HomeViewModel).uiState.state.current()) as HomeUiState
                )
            }
            18 -> {
                val parent = (target as ViewRef).view
                val parentView = parent.parent
                // A view with no parent, or whose parent isn't a ViewGroup, is left where it is.
                if (parentView is ViewGroup) {
                    parentView.removeView(parent)
                }
            }
            19 -> {
                val button = target as Button
                val busy = ActivationActivity.DEFAULT_STATE
                button.requestFocus()
            }
            // Puts focus on the first position of the category list.
            20 -> {
                (target as CategoryFocusHelper).focusPosition(0)
            }
            // Does nothing when the holder has no repository.
            21 -> {
                (target as PlayerHolder).repository?.refresh()
            }
            22 -> {
                (target as Action).invoke()
            }
            23 -> {
                val railController = target as LiveRailController
                railController.expandPending = false
                // The pending flag is always cleared, but the rail collapses only when no view
                // inside it holds focus, so a rail still being navigated stays open.
                if (railController.rail.findFocus() == null) {
                    railController.setExpanded(false)
                }
            }
            24 -> {
                val task = target as v_2
                task.c = false
                val sideSheet = task.e as SideSheetBehavior<*>
                val dragHelper = sideSheet.i
                if (dragHelper != null && dragHelper.isSettling()) {
                    task.b(task.b)
                } else if (sideSheet.h == 2) {
                    sideSheet.w(task.b)
                }
            }
            25 -> {
                var epgGridView = target as EpgGridView
                EpgGridView.refresh(epgGridView)
            }
            26 -> {
                val holder = target as ImageHolder
                // The action's result must be a Boolean. The preview is cleared only when that
                // result is true, and alpha is reset to 1 so the next image starts fully opaque.
                val shown = (holder.action as GuideSearchAction).invoke()
                if ((shown as Boolean)) {
                    val binding = holder.binding as Binding
                    binding.previewImage.visibility = View.GONE
                    binding.previewImage.setImageDrawable(null)
                    binding.previewImage.alpha = 1f
                }
            }
            27 -> {
                val fragment = target as LiveTvGuideFragment
                // A GuideSearchAction with id 4 is queued only when a focus target is pending and
                // the guide isn't scrolling. With no imageHolder, nothing is queued.
                if (fragment.pendingFocusView != null && !fragment.scrolling) {
                    val axis = fragment.imageHolder
                    if (axis != null) {
                        axis.submit(GuideSearchAction(fragment, 4))
                    }
                }
            }
            // A plain decrement: unlike branch 7, it takes no lock and has no check at zero.
            28 -> {
                (target as Counter).count--
            }
            else -> {
                val surfaceHolder = target as SurfaceHolder
                // Detach the surface from every player before releasing it.
                surfaceHolder.surface?.let {
                    // Players are detached only when a surface exists. With no surface, the
                    // listeners are not touched.
                    for (listener in surfaceHolder.listeners) {
                        listener.player.setSurface(null)
                    }
                }
                // Both releases are skipped when their value is null, and both fields are then
                // nulled, so a second run of this branch releases nothing.
                surfaceHolder.surfaceTexture?.release()
                surfaceHolder.surface?.release()
                surfaceHolder.surfaceTexture = null
                surfaceHolder.surface = null
            }
        }
    }
}
