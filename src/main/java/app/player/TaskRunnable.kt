/*
 * Runs one of many small jobs chosen by opcode. Each branch reads the three constructor slots as
 * the types it expects, so a caller must pair the opcode with matching arguments or a
 * ClassCastException follows. The branches cover list focus and scrolling, player listener and
 * format updates, font metadata loading, local document writes and query targets, task and future
 * completion, HTTP callback delivery, view positioning and background work cancellation. Opcode 18
 * enqueues a work run and registers a new TaskRunnable with opcode 17 as its completion listener,
 * which later reads the processor, future and run back out of the same three slots. Any opcode
 * outside 1 to 23 falls to the work cancellation branch.
 */
package app.player

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.view.animation.PathInterpolator
import android.widget.HorizontalScrollView

import androidx.recyclerview.widget.RecyclerView
import androidx.work.impl.WorkDatabase

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource

import app.dispatch.DispatchLambda
import actions.RenderAction
import analytics.FormatEvent
import analytics.SurfaceTransactions
import auth.AccountUser
import bridge.OutputListener
import bridge.RemoteSync
import builders.WorkRunBuilder
import callables.ValueSupplier
import callbacks.SpecLookup
import catalog.Episode
import collect.FrozenList
import collect.ListSource
import common.Checks
import common.MathUtil
import core.AsyncEventListener
import core.QueryTarget
import core.WriteClient
import core.WriteMutationsTask
import database.WorkStore
import emoji.FontMetadataLoader
import emoji.LoadCallback
import emoji.MetadataLoader
import events.EventError
import fonts.FontProviders
import fragments.BaseFragment
import fragments.TransitionController
import fragments.TransitionInfo
import futures.ListenableTask
import futures.ResultCompleter
import app.utils.AppHelpers
import app.home.ApiSource
import app.home.HomeFragment
import http.HttpResponse
import http.PendingCall
import http.ResponseCallback
import jobs.JobFactory
import listeners.ListenerRelay
import app.guide2.LiveTvFragment
import loading.LoaderCallback
import local.LocalDocumentStore
import local.TargetHolder
import local.TargetPurpose
import local.TargetRecord
import local.WriteResult
import logging.WorkLogger
import media.FormatInfo
import media.PeriodInfo
import media.Visitor
import mutation.DocumentMutation
import playback.CollectorOwner
import playback.DecoderReuse
import playback.PlayerComponentListener
import playback.PlayerCore
import queries.NameQuery
import render.VideoOutputListener
import runnables.WorkCallbackRunnable
import source.PeriodId
import support.FontLoaderInitializer
import surface.SurfaceSyncHelper
import sync.SyncGroups
import taskutil.ContinuationRelay
import taskutil.TaskCallable
import time.WriteTimestamp
import tracking.PeriodQueueTracker
import work.RunWorkBlock
import work.StartToken
import work.WorkCompletionListener
import work.WorkLaunch
import work.WorkLauncher
import work.WorkProcessor
import work.WorkRun
import workids.WorkIds
import workutil.UnitTask
import workutil.WorkCanceller

import java.io.IOException
import java.util.ArrayList
import java.util.Date
import java.util.HashMap
import java.util.HashSet
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executor
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.atomic.AtomicBoolean

import kotlin.jvm.internal.Ref

/** Runnable whose behaviour is selected by [opcode]. */
@Suppress("unused", "ASSIGNED_BUT_NEVER_ACCESSED_VARIABLE", "UNUSED_VALUE", "UNUSED_VARIABLE", "UNCHECKED_CAST")
class TaskRunnable(
    @JvmField val first: Any?,
    @JvmField val second: Any?,
    @JvmField val third: Any?,
    @JvmField val opcode: Int,
) : Runnable {

    /**
     * Shortcut for fragment view creation: fragment, inflater and container go into the three
     * slots with opcode 13, and savedInstanceState is not kept.
     */
    constructor(
        fragment: BaseFragment,
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ) : this(fragment, inflater, container, 13)

    override fun run() {
        when (opcode) {
            1 -> {
                val episodes = first as List<Episode>
                val adapter = second as EpisodeAdapter
                val targetId = third as String
                // indexOfFirst yields -1 when no episode has the target id, which selects the
                // fallback below.
                val targetIndex = episodes.indexOfFirst { it.episodeId == targetId }
                if (targetIndex != -1) {
                    // The adapter's focused position is set at once, while the scroll is posted to
                    // the list's queue and runs later.
                    adapter.focusedPosition = targetIndex
                    (adapter.recyclerView as RecyclerView).post(ScrollToItemTask(adapter, targetIndex, 0))
                } else if (episodes.isNotEmpty()) {
                    // An unknown target with a non-empty list falls back to the first episode; an
                    // empty list leaves focus and scroll untouched.
                    adapter.focusedPosition = 0
                    (adapter.recyclerView as RecyclerView).post(ScrollToItemTask(adapter, 0, 0))
                }
            }
            2 -> {
                val fragment = first as ChannelBrowserFragment
                val rowsSupportFragment = second as RecyclerView
                val state = third as BrowserUiState
                // There are three early exits: nothing playing, no channels in the state, or the
                // playing stream absent from state.channels. In each case the list stays where it
                // is.
                val currentChannel = fragment.owner.viewModel.nowPlaying.streamId ?: return
                if (state.channels.isEmpty()) return
                val targetIndex = state.channels.indexOfFirst { it.stream_id == currentChannel }
                if (targetIndex == -1) return
                rowsSupportFragment.m0(targetIndex)
                rowsSupportFragment.post(ScrollToPositionRunnable(rowsSupportFragment, targetIndex, 1))
            }
            3 -> {
                val player = first as Visitor
                val listener = second as PlaybackEndListener
                val block = third as DispatchLambda
                (player as PlayerCore).addPlayerListener(listener)
                // The block runs only after the listener was added above, so events this block
                // triggers can already reach the listener.
                block.invoke()
            }
            4 -> {
                val emojiCompatInitializer = first as FontLoaderInitializer
                val metadataRepoLoaderCallback = second as LoaderCallback
                val executor = third as ThreadPoolExecutor
                try {
                    // A missing font provider becomes an exception, so the catch below reports it
                    // through the same failure path as any load error.
                    val fontRequest = FontProviders.find(emojiCompatInitializer.context)
                        ?: throw RuntimeException("EmojiCompat font provider not available on this device.")
                    val metadataLoader = fontRequest.loader as FontMetadataLoader
                    // The executor is assigned under the loader's lock, so code reading it under
                    // that lock sees the assignment whole.
                    synchronized(metadataLoader.lock) {
                        metadataLoader.executor = executor
                    }
                    (fontRequest.loader as MetadataLoader).load(LoadCallback(metadataRepoLoaderCallback, executor))
                } catch (t: Throwable) {
                    // Any failure, the missing provider included, notifies the callback and shuts
                    // the executor down, so it accepts no further tasks.
                    metadataRepoLoaderCallback.onFailed(t)
                    executor.shutdown()
                }
            }
            5 -> {
                val fragment = first as CollectorOwner
                val id = second as ListSource
                val dataSource = third as PeriodId
                val tvFragment = fragment.collector
                val channels = id.build()
                val viewModel = tvFragment.queueTracker
                val context = tvFragment.player
                // The built list becomes the new queue even when empty. The playing and reading
                // periods change only when it has entries, and the first entry becomes the playing
                // period.
                viewModel.queue = FrozenList.copyOf(channels)
                if (channels.isNotEmpty()) {
                    viewModel.playingPeriod = channels[0] as PeriodId
                    viewModel.readingPeriod = dataSource
                }
                // The current period is resolved only when none is set, from the new queue, the
                // playing period and the tracked period; an existing value is kept.
                if (viewModel.currentPeriod as PeriodId? == null) {
                    viewModel.currentPeriod = PeriodQueueTracker.resolveCurrent(
                        context,
                        viewModel.queue as FrozenList?,
                        viewModel.playingPeriod as PeriodId?,
                        viewModel.period as PeriodInfo?,
                    )
                }
                // The tracker is updated with the player's current timeline whichever path was
                // taken above.
                viewModel.update((context as PlayerCore).currentTimeline())
            }
            6 -> {
                val stateMachine = first as AsyncEventListener
                val future = second
                val unused = third as EventError?
                if (!stateMachine.muted) {
                    // The event is delivered only while unmuted; a muted listener drops it rather
                    // than queueing it, and the error slot may be null.
                    stateMachine.delegate.onEvent(future, unused)
                }
            }
            7 -> {
                val write = first as WriteClient
                val mutations = second as List<DocumentMutation>
                val result = third as TaskCompletionSource<*>
                val coordinator = write.coordinator as WriteCoordinator
                coordinator.assertCallback("writeMutations")
                val localStore = coordinator.localStore as LocalDocumentStore
                val timestamp = WriteTimestamp(Date())
                // A set keeps each document key once, so several mutations to one document count
                // it a single time.
                val affectedDocuments = HashSet<Any?>()
                for (mutation in mutations) {
                    affectedDocuments.add(mutation.key)
                }
                // All mutations are applied locally in one transaction, stamped with the single
                // wall-clock time taken above.
                val transactionResult = localStore.persistence.runTransaction(
                    "Locally write mutations",
                    WriteMutationsTask(localStore, affectedDocuments, mutations, timestamp),
                ) as WriteResult
                val documentVersions = transactionResult.batchId
                val perTargetViews =
                    coordinator.writeCallbacks as HashMap<AccountUser, MutableMap<Int, TaskCompletionSource<*>>>
                // Completion sources are kept per current user, then per batch id; a user's map is
                // created on their first write.
                var targetMap = perTargetViews[coordinator.currentUser as AccountUser]
                if (targetMap == null) {
                    targetMap = HashMap()
                    perTargetViews[coordinator.currentUser as AccountUser] = targetMap
                }
                // The caller's completion source is stored under the new batch id rather than
                // completed here.
                targetMap[documentVersions] = result
                coordinator.applyDocumentChanges(transactionResult.changes, null)
                (coordinator.remoteStore as RemoteSync).fillPipeline()
            }
            8 -> {
                val surfaceView = first as SurfaceSyncHelper
                val surfaceBlastSafeFreezer = second as SurfaceView
                val requestRender = third as RenderAction
                val viewRoot = surfaceBlastSafeFreezer.rootSurfaceControl
                // Without a root surface control nothing happens: no sync group is created and
                // requestRender is not run.
                if (viewRoot != null) {
                    val surfaceSyncGroup = SyncGroups.create()
                    surfaceView.syncGroup = surfaceSyncGroup
                    // checkState fails if the root could not be added to the new group, and this
                    // happens before any render is requested.
                    Checks.checkState(surfaceSyncGroup.add(viewRoot, TimeoutRunnable(1)))
                    // Rendering is requested only after the root joined the group; the transaction
                    // is then applied to that root.
                    requestRender.run()
                    SurfaceTransactions.apply(viewRoot, androidx.lifecycle.o0_2.k())
                }
            }
            9 -> {
                val analyticsListener = first as ListenerRelay
                val analyticsCollector = second as FormatInfo
                val listenerId = third as DecoderReuse
                val output = analyticsListener.target as OutputListener
                val sdkInt = MathUtil.sdkInt
                val player = (output as PlayerComponentListener).player
                // The format is recorded on the player first. One event time is then read and used
                // both for sending and inside the FormatEvent.
                player.primaryFormat = analyticsCollector
                val hub = player.analyticsHub
                val eventTime = hub.currentEventTime()
                hub.sendEvent(eventTime, 1009, FormatEvent(eventTime, analyticsCollector, listenerId, 2))
            }
            10 -> {
                val syncEngine = first as LocalDocumentStore
                val target = second as TargetHolder
                val query = third as QueryTarget
                val idGenerator = syncEngine.targetIds
                // Target ids advance by two: with nextId 4 this target gets 4 and the next call
                // gets 6.
                val nextTargetId = idGenerator.nextId
                idGenerator.nextId = nextTargetId + 2
                target.targetId = nextTargetId
                val newTarget = TargetRecord(
                    query,
                    nextTargetId,
                    syncEngine.persistence.sequenceSource().currentSequence(),
                    TargetPurpose.LISTEN,
                )
                target.targetData = newTarget
                val queryView = syncEngine.targetStore
                queryView.addTarget(newTarget)
                val targetChanges = newTarget.targetId
                // The store's highest target id and highest sequence only grow; a smaller value
                // leaves them unchanged.
                if (targetChanges > queryView.highestTargetId) queryView.highestTargetId = targetChanges
                val resumeToken = newTarget.sequenceNumber
                if (resumeToken > queryView.highestSequence) queryView.highestSequence = resumeToken
                // The count grows by one per call, and the metadata is saved after all three
                // updates.
                queryView.targetCount += 1L
                queryView.saveMetadata()
            }
            11 -> {
                val recyclerView = first as RecyclerView
                val ownerRef = second as Ref.LongRef
                val requestedPos = third as Ref.IntRef
                // In either ref, -1 means that lookup is not used.
                val ownerId = ownerRef.element
                val requestedIndex = requestedPos.element
                val adapter = recyclerView.adapter ?: return
                val count = adapter.count()
                // A missing adapter or an empty one leaves focus alone.
                if (count <= 0) return
                var targetIndex = -1
                // The id search runs only when the adapter has stable ids; it scans positions in
                // order and stops at the first match.
                if (ownerId != -1L && adapter.stableIds) {
                    for (i in 0 until count) {
                        if (adapter.idAt(i) == ownerId) {
                            targetIndex = i
                            break
                        }
                    }
                }
                if (targetIndex == -1) {
                    if (requestedIndex == -1) return
                    // Otherwise the requested index is passed to clampToRange with bounds 0 and
                    // count - 1, for example 0 and 4 with five items.
                    targetIndex = LoaderCallback.clampToRange(requestedIndex, 0, count - 1)
                }
                val focusedView = recyclerView.findFocus()
                if (focusedView != null) {
                    val containingHolder = recyclerView.F(focusedView)
                    if (containingHolder != null && RecyclerView.O(containingHolder) == targetIndex) return
                }
                val layoutManager = recyclerView.layoutManager
                // Without a layout manager, neither focus nor scroll happens.
                if (layoutManager != null) {
                    val target = layoutManager.B(targetIndex)
                    // When target is null or requestFocus returns false, the list scrolls instead
                    // and posts a follow-up runnable.
                    if (target == null || !target.requestFocus()) {
                        recyclerView.m0(targetIndex)
                        recyclerView.post(ScrollToPositionRunnable(recyclerView, targetIndex, 4))
                    }
                }
            }
            12 -> {
                val container = first as ViewGroup
                val view = second as View
                val transitionInfo = third as TransitionInfo
                // The view transition is ended on the container before the controller is told the
                // transition completed.
                container.endViewTransition(view)
                (transitionInfo.operation.handler as TransitionController).complete(transitionInfo)
            }
            13 -> {
                val fragment = first as BaseFragment
                val inflater = second as LayoutInflater
                // The container may be null; it is passed unchanged as parent, and the result
                // replaces the fragment's root view.
                val parent = third as ViewGroup?
                fragment.rootView = fragment.createView(inflater, parent)
            }
            14 -> {
                val callable = first as TaskCallable
                val executor2 = second as Executor
                val completionSource = third as TaskCompletionSource<*>
                try {
                    // An Exception from call or continueWith completes the source exceptionally;
                    // otherwise completion is left to the continuation registered on executor2.
                    val innerTask = callable.call() as Task<*>
                    innerTask.continueWith(executor2, ContinuationRelay(2, completionSource))
                } catch (e: Exception) {
                    completionSource.setException(e)
                }
            }
            15 -> {
                val canceled = first as AtomicBoolean
                val operation = second as ResultCompleter
                val task = third as UnitTask
                // A set canceled flag skips the task and leaves the operation untouched. Otherwise
                // success completes it with null and any Throwable fails it.
                if (!canceled.get()) {
                    try {
                        task.invoke()
                        operation.complete(null)
                    } catch (t: Throwable) {
                        operation.fail(t)
                    }
                }
            }
            16 -> {
                val canceled = first as AtomicBoolean
                val operation = second as ResultCompleter
                val task = third as ValueSupplier
                // Works like opcode 15, except that the supplier's return value completes the
                // operation.
                if (!canceled.get()) {
                    try {
                        operation.complete(task.invoke())
                    } catch (t: Throwable) {
                        operation.fail(t)
                    }
                }
            }
            17 -> {
                // This is the completion callback that enqueueWork registers for a launched run.
                onWorkExecuted()
            }
            18 -> {
                enqueueWork()
            }
            19 -> {
                val caller = first as ApiSource
                val focusedView = second as View
                val contentView = third as View
                // Returns early when the owner is null, when it has no root view, or when the
                // focused view is detached from the window.
                val homeFragment: BaseFragment = caller.owner as HomeFragment? ?: return
                val rootView = homeFragment.rootView ?: return
                if (!focusedView.isAttachedToWindow) return
                val focusedLocation = IntArray(2)
                val rootLocation = IntArray(2)
                focusedView.getLocationInWindow(focusedLocation)
                rootView.getLocationInWindow(rootLocation)
                // This is the vertical offset of the focused view inside the root, from window
                // coordinates.
                val relativeY = (focusedLocation[1] - rootLocation[1]).toFloat()
                // Centres the content vertically on the focused view: focused at 300, root at 100,
                // heights 80 and 40 give 200 + 40 - 20 = 220.
                contentView.y = (focusedView.height / 2f + relativeY) - contentView.height / 2f
                contentView.animate().alpha(1f).translationX(0f).setDuration(200L)
                    .setInterpolator(caller.value as PathInterpolator).start()
            }
            20 -> {
                val source = first as ApiSource
                val dispatcher = second as ResponseCallback
                val httpCache = third as HttpResponse
                val enqueuedCall = source.value as PendingCall
                // A canceled call is reported as a failure with an IOException even though a
                // response exists, so the callback never sees that response.
                if (enqueuedCall.call.isCanceled()) {
                    dispatcher.onFailure(enqueuedCall, IOException("Canceled"))
                } else {
                    dispatcher.onResponse(enqueuedCall, httpCache)
                }
            }
            21 -> {
                val source = first as ApiSource
                val dispatcher = second as ResponseCallback
                val throwable = third as Throwable
                // The given error is delivered to the callback together with the pending call that
                // source holds.
                dispatcher.onFailure(source.value as PendingCall, throwable)
            }
            22 -> {
                val source = first as ApiSource
                val analyticsCollector = second as FormatInfo
                val listenerId = third as DecoderReuse
                val output = source.value as VideoOutputListener
                val sdkInt = MathUtil.sdkInt
                val player = (output as PlayerComponentListener).player
                // Works like opcode 9, but for the secondary format, with its own event code and
                // trailing FormatEvent argument.
                player.secondaryFormat = analyticsCollector
                val hub = player.analyticsHub
                val eventTime = hub.currentEventTime()
                hub.sendEvent(eventTime, 1017, FormatEvent(eventTime, analyticsCollector, listenerId, 0))
            }
            23 -> {
                val scroll = first as HorizontalScrollView
                val targetView = second as View
                val fragment: BaseFragment = third as LiveTvFragment
                // Scrolls so the target starts 16 dp left of its edge, using screen density: left
                // 20 px at density 2 gives 20 - 32 = -12, clamped to 0.
                val newScrollX =
                    targetView.left - (16 * fragment.hostContext().resources.displayMetrics.density).toInt()
                scroll.smoothScrollTo(if (newScrollX < 0) 0 else newScrollX, 0)
            }
            else -> {
                // Every opcode not matched above lands here. The query runs inside a database
                // transaction, and each id it returns is cancelled through the launcher in order.
                val db = first as WorkDatabase
                val id = second as String
                val cancellationListener = third as WorkLauncher
                val specQueries = db.x()
                for (childId in AppHelpers.performInTransaction(
                    specQueries.database,
                    true,
                    false,
                    NameQuery(id, 24),
                ) as List<String>) {
                    WorkCanceller.cancel(cancellationListener, childId)
                }
            }
        }
    }

    /**
     * Starts a work run for the token in second unless the stored spec is missing, a run is
     * already enqueued, or generations differ. The spec is read in a database transaction first.
     * After that, the processor lock covers all checks and map updates, so they happen as one step
     * for other holders of that lock.
     */
    private fun enqueueWork() {
        val enqueueInfo = first as ProcessorTask
        val work = second as StartToken
        val processor = enqueueInfo.processor as WorkProcessor
        val startStopToken = work.id
        val workId = startStopToken.workSpecId
        val specResults = ArrayList<Any?>()
        val activeRunnable: WorkStore = processor.database
        val lookup = SpecLookup(processor, specResults, workId, 1)
        val workInfo = activeRunnable.runInTransaction(androidx.lifecycle.v0_2(lookup, 24)) as WorkSpecRecord?
        if (workInfo == null) {
            // With no stored spec, a warning is logged and a callback is posted to the serial
            // executor instead of running.
            WorkLogger.get().warning(WorkProcessor.TAG, "Didn't find WorkSpec for id $startStopToken")
            processor.taskExecutor.serialExecutor.execute(WorkCallbackRunnable(15, processor, startStopToken))
            return
        }
        synchronized(processor.lock) {
            // When the work is already enqueued, a token with the same generation as the first one
            // in its set joins that set and no new run starts; another generation gets the
            // callback. iterator().next() needs the set to be non-empty.
            if (processor.isEnqueued(workId)) {
                val workIds = processor.workTokens[workId] as MutableSet<StartToken>
                if (workIds.iterator().next().id.generation == startStopToken.generation) {
                    workIds.add(work)
                    WorkLogger.get().debug(WorkProcessor.TAG, "Work $startStopToken is already enqueued for processing")
                } else {
                    processor.taskExecutor.serialExecutor.execute(WorkCallbackRunnable(15, processor, startStopToken))
                }
                return
            }
            // A token whose generation differs from the stored spec's is not run; the callback is
            // posted instead.
            if (workInfo.generation != startStopToken.generation) {
                processor.taskExecutor.serialExecutor.execute(WorkCallbackRunnable(15, processor, startStopToken))
                return
            }
            val builder = WorkRunBuilder(
                processor.context,
                processor.config,
                processor.taskExecutor,
                processor,
                processor.database,
                workInfo,
                specResults,
            )
            val state = WorkRun(builder)
            val enqueuer = WorkLaunch.launchFuture(
                state.executors.dispatcher.plus(JobFactory.newJob()),
                RunWorkBlock(state, null, 1),
            )
            // The listener is a TaskRunnable with opcode 17 whose slots hold the processor, future
            // and run in the order onWorkExecuted reads them; it runs on the serial executor.
            val task = TaskRunnable(processor, enqueuer, state, 17)
            val executor = processor.taskExecutor.serialExecutor
            enqueuer.delegate.addListener(task, executor)
            // The run and a new token set holding only this token are recorded under the work id
            // before the lock is released.
            processor.enqueuedRuns[workId] = state
            val workIds = HashSet<StartToken>()
            workIds.add(work)
            processor.workTokens[workId] = workIds
        }
        // This is logged after the lock is released, and only on the launch path.
        WorkLogger.get().debug(WorkProcessor.TAG, WorkProcessor::class.java.simpleName + ": processing " + startStopToken)
    }

    /**
     * Handles the end of a run launched by enqueueWork. It reads the future's boolean result,
     * removes the run if it is still the one registered for its id, and notifies every completion
     * listener.
     */
    private fun onWorkExecuted() {
        val executionListener = first as WorkProcessor
        val asyncEnqueuer = second as ListenableTask
        val future = third as WorkRun
        // Defaults to true, so an interrupted wait or a failed run is reported with reschedule =
        // true.
        var needsReschedule = true
        try {
            needsReschedule = asyncEnqueuer.delegate.get() as Boolean
        } catch (interrupted: InterruptedException) {
            // keeps the default of rescheduling
        } catch (ee: ExecutionException) {
            // keeps the default of rescheduling
        }
        synchronized(executionListener.lock) {
            val token = WorkIds.idOf(future.workSpec)
            val wId = token.workSpecId
            // This is an identity check: if a newer run has since been registered under the same
            // id, it is left in place.
            if (executionListener.findWorkRun(wId) === future) {
                executionListener.cleanUpWork(wId)
            }
            WorkLogger.get().debug(
                WorkProcessor.TAG,
                WorkProcessor::class.java.simpleName + " " + wId + " executed; reschedule = " + needsReschedule,
            )
            // Listeners are notified while the lock is held, in list order, each with the same
            // token and flag.
            for (listener in executionListener.executionListeners as ArrayList<WorkCompletionListener>) {
                listener.onWorkDone(token, needsReschedule)
            }
        }
    }
}
