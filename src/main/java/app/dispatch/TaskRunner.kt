/*
 * Runs one of many unrelated deferred actions, chosen by the integer kind and applied to target
 * and arg, which each branch casts to the types it expects. The branches cover view updates
 * (progress width, image loads, looping animations), player state updates, one-shot provider
 * wiring, credential changes in a sync engine, reference bookkeeping in a document store, and
 * executor chaining. No state is shared between branches; everything a branch needs travels in
 * target and arg, so kind and the two objects must agree or the casts throw. Any kind without its
 * own branch, including 1 and 18, falls to the else branch, which treats target as a
 * PlaylistBundle.
 */
package app.dispatch

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.graphics.Bitmap
import android.graphics.Typeface
import android.net.Uri
import android.os.Handler
import android.os.StrictMode
import android.util.SparseArray
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.webkit.WebView
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.media3.ui.PlayerView
import androidx.recyclerview.widget.RecyclerView

import analytics.AnalyticsEvent
import assertions.Checks
import async.Dispatcher
import async.Resumable
import async.ResumableImpl
import auth.AuthUser
import backdrop.BackdropTask
import callbacks.ImageReadyCallback
import client.ClientCore
import collections.SortedKeySet
import components.DeferredProvider
import components.LazyProviderSet
import app.movie.detail.MovieViewHolder
import app.movie.detail.TrailerController
import app.movie.detail.VodBrowseFragment
import errors.SyncErrorCode
import errors.SyncException
import events.ListenerDispatcher
import fonts.TypefaceListener
import hls.PlaylistEntry
import hls.PlaylistLoaderTask
import hls.PlaylistTracker
import holders.TaggedValue
import hosts.TaskHost
import inject.ProviderHandler
import inject.ValueSource
import keys.DocKey
import media.BlurImages
import app.media.CodeUtils
import app.flow2.MovieDetailFragment
import overlay.OverlayAnimator
import playback.ComponentListener
import playback.ConcatTimeline
import playback.PlaybackSnapshot
import playback.PlayerCore
import playback.SourceHolder
import app.player.PlaybackEventListener
import app.player.PlaybackSession
import app.player.PosterTarget
import app.player.ScrollToPositionRunnable
import player.SyncCoordinator
import playlist.PlaylistBundle
import queue.MutationLog
import results.ResultCallback
import results.ResultDispatch
import app.series.EpisodeViewHolder
import series.SeriesFragment
import app.series.ViewSupplier
import store.DocumentStore
import store.KeyReference
import store.StoreTask
import store.TargetSnapshot
import store.ViewChange
import streams.AudioConfig
import streams.AudioListener
import streams.CodecAudioRenderer
import streams.DispatchTask
import streams.StreamHub
import threads.CallableFuture
import threads.PriorityThreadFactory
import timeline.MediaTimeline
import transition.FadeOptions
import updates.InfoUpdate
import app.utils.AppHelpers
import app.utils.AppPrefs
import work.SequentialExecutor
import writes.DocumentWrite
import writes.WriteBatch

import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.material.button.MaterialButton
import com.renvalor.debridxtreamiptv.data.model.XtreamSeriesInfo
import com.renvalor.debridxtreamiptv.data.model.XtreamStream
import com.renvalor.debridxtreamiptv.data.model.XtreamVodInfo

import java.util.concurrent.Callable

/** Runs one of several deferred actions, selected by [kind], on [target] with [arg]. */
class TaskRunner(
    val kind: Int,
    val target: Any?,
    val arg: Any?,
) : Runnable {

    /**
     * Under the set's own lock, the provider is either queued in providers while values is still
     * null, or resolved at once with get() and its result appended to values. Holding the lock
     * makes the null check and the add a single step for any other code that synchronizes on the
     * same set.
     */
    private fun addProvider() {
        val set = target as LazyProviderSet
        val provider = arg as ValueSource
        synchronized(set) {
            if (set.values == null) {
                set.providers.add(provider)
            } else {
                set.values.add(provider.get())
            }
        }
    }

    /**
     * Each call runs exactly one branch; a target or arg of the wrong type makes that branch throw
     * ClassCastException.
     */
    override fun run() {
        when (kind) {
            0 -> {
                val fragment = target as SearchFragment
                val editText = arg as EditText

                // Focus is requested only when the query is empty; with any text already entered,
                // nothing happens.
                if (fragment.query.length == 0) {
                    fragment.focusSearchInput(editText)
                }
            }

            2 -> {
                val binding = target as EpisodeViewHolder
                val percent = arg as Int

                // The bar's width is a percentage of its parent's width; if the parent is not a
                // View, the width is taken as 0 and the bar collapses to zero width.
                val container = binding.progressBar.parent as? View
                val width = container?.width ?: 0
                // Assigning layoutParams, even the same object, makes the view lay out again.
                // Example: percent 33 with a 250 px container gives 82.5, truncated to 82 px.
                binding.progressBar.layoutParams = binding.progressBar.layoutParams.apply {
                    this.width = ((percent * width) / 100f).toInt()
                }
            }

            3 -> {
                val task = target as BackdropTask
                val info = arg as XtreamSeriesInfo

                val f = task.fragment as SeriesFragment
                if (!f.G()) return

                // The supplier may yield no ImageView, in which case nothing is loaded.
                val imageView = (task.backdropViewSupplier as ViewSupplier).invoke() as ImageView? ?: return

                // The first backdrop path is used, falling back to cover when the list is empty;
                // imageUrl may return null or blank, which the next check filters out.
                val url = CodeUtils.imageUrl(
                    (info.backdropPathList.firstOrNull() ?: info.cover)
                )
                if (!url.isNullOrBlank()) {
                    // The request is built on f and ends with imageView, using crossFade(700).
                    com.bumptech.glide.c_2.b(f.w())
                        .d(f)
                        .n(url)
                        .N(FadeOptions.crossFade(700))
                        .p(android.R.color.transparent)
                        .i(android.R.color.transparent)
                        .J(imageView)
                }
            }

            4 -> { // Callback
                // The continuation must actually be a ResumableImpl; it is resumed on the given
                // dispatcher with Unit as its value.
                val continuation = target as Resumable
                val task = arg as Dispatcher
                (continuation as ResumableImpl).resumeOn(task, Unit)
            }

            5 -> {
                val host = target as TaskHost
                val task = arg as ResultCallback

                // The callback is not invoked here; it is paired with its host in a ResultDispatch
                // and handed to host.queue.
                host.queue.submit(
                    ResultDispatch(
                        task,
                        host,
                    ),
                )
            }

            6 -> {
                val session = target as PlaybackSession
                val programsRecyclerView = arg as RecyclerView

                val host = session.host
                val fragment = host.fragment
                val state = fragment.playbackState

                val epgStartId = state.currentStreamId // channel stream_id

                // Position stays 0 when no stream is current.
                var position = 0
                if (epgStartId != null) {
                    val channelAdapter = session.channelAdapter
                    val list = channelAdapter.currentList as List<XtreamStream>

                    // indexOfFirst returns -1 when the current stream is absent from the adapter's
                    // list, for example after a filter; that -1 is clamped to 0 so the list starts
                    // at its top.
                    position = list.indexOfFirst { it.stream_id == epgStartId }

                    if (position < 0) position = 0
                }
                programsRecyclerView.m0(position)

                // The runnable is posted to the view's message queue, so it runs after the current
                // message and after the immediate call above.
                programsRecyclerView.post(
                    ScrollToPositionRunnable(
                        programsRecyclerView,
                        position,
                        2,
                    ),
                )
            }

            7 -> {
                val listener = target as PlaybackEventListener
                val url = arg as String?

                val player = listener.player

                // The URL is recorded only while the player is neither released nor releasing and
                // the URL still matches the current one, so a callback for an earlier URL is
                // dropped. The null check excludes a null URL even when currentUrl is also null.
                if (
                    !player.isReleased() && !player.isReleasing() &&
                    listener.state.currentUrl == url &&
                    url != null
                ) {
                    val eventLogger = player.playbackLogger()
                    eventLogger.record(-1L, url)
                }
            }

            8 -> { // Otoczka: scale + alpha (breathing)
                val otoczka = target as OverlayAnimator
                val overlayView = arg as TextView

                // The animation starts only when the anchor is visible; a null anchor compares as
                // not VISIBLE and also returns.
                if ((otoczka.anchorView as View?)?.visibility != View.VISIBLE) return

                // hardware acceleration
                overlayView.setLayerType(View.LAYER_TYPE_HARDWARE, null)

                // Scale grows by 5% while alpha drops to 0.86. With REVERSE and INFINITE repeats
                // at 1700 ms per leg, one full in-and-out breath takes 3400 ms.
                val sx = PropertyValuesHolder.ofFloat(View.SCALE_X, 1.0f, 1.05f)
                val sy = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.0f, 1.05f)
                val a = PropertyValuesHolder.ofFloat(View.ALPHA, 1.0f, 0.86f)

                val anim = ObjectAnimator.ofPropertyValuesHolder(overlayView, sx, sy, a).apply {
                    duration = 1700L
                    repeatCount = ObjectAnimator.INFINITE
                    repeatMode = ObjectAnimator.REVERSE
                    interpolator = AccelerateDecelerateInterpolator()
                }
                anim.start()

                // The animator repeats without end, so this stored reference is the handle through
                // which it can later be reached and stopped.
                otoczka.pulseAnimator = anim
            }

            9 -> { // Slider: przesuw tam-i-z-powrotem
                val v = target as View
                val overlay = arg as OverlayAnimator

                // The parent's width bounds the slide; without a View parent there is nothing to
                // measure and no animation starts.
                val pw = (v.parent as? View)?.width ?: return
                // Travel is the free space beside the view, floored at 0. Example: parent 300 px
                // and view 80 px gives 220 px; a view wider than its parent gets 0 and does not
                // move.
                val travelPx = (pw - v.width).coerceAtLeast(0).toFloat()

                val anim = ObjectAnimator.ofFloat(v, View.TRANSLATION_X, 0f, travelPx).apply {
                    // Each leg lasts 1050 ms, so a round trip takes 2100 ms.
                    duration = 1050L
                    repeatCount = ObjectAnimator.INFINITE
                    repeatMode = ObjectAnimator.REVERSE
                    interpolator = AccelerateDecelerateInterpolator()
                }
                anim.start()

                // The animator is stored on overlay, because the infinite repeat keeps it running
                // until it is cancelled.
                overlay.slideAnimator = anim
            }

            10 -> {
                val button = target as MaterialButton
                val runnable = arg as Runnable
                // The runnable runs before the layout block, so its effects come before any
                // layoutParams swap.
                runnable.run()
                val params = button.T
                // A non-null T becomes the button's layoutParams, then T is cleared and Q is
                // reset, so a later run skips this block until T is set again.
                if (params != null) {
                    button.layoutParams = params
                    button.T = null
                    button.Q = -2.1474836E9f
                }
                // A layout pass is requested whether or not params were swapped.
                button.requestLayout()
            }

            11 -> {
                (target as WebView).loadUrl(arg as String)
            }

            12 -> {
                val player = target as PlayerCore
                val playbackInfoUpdate = arg as InfoUpdate

                // Acknowledged operations are subtracted from the pending count, and the snapshot
                // is applied only once that count reaches zero. Example: with 3 pending and an
                // update acking 2, the count is left at 1 and only the discontinuity flag below is
                // recorded; a later update acking 1 brings the count to 0 and is applied.
                player.pendingOperationAcks -= playbackInfoUpdate.operationAcks
                val pendingOpForSource = player.pendingOperationAcks

                // The discontinuity is noted even when this update is not applied, so the later
                // update that brings the count to zero still reports it.
                if (playbackInfoUpdate.positionDiscontinuity) {
                    player.pendingDiscontinuityReason = playbackInfoUpdate.discontinuityReason
                    player.pendingDiscontinuity = true
                }

                if (pendingOpForSource == 0) {
                    val newTimeline = (playbackInfoUpdate.playbackInfo as PlaybackSnapshot).timeline

                    // A switch from a non-empty timeline to an empty one resets the masking index
                    // to -1 and its position to 0.
                    if (
                        !player.playbackInfo.timeline.isEmpty() &&
                        newTimeline.isEmpty()
                    ) {
                        player.maskingWindowIndex = -1
                        player.maskingWindowPositionMs = 0L
                    }

                    if (!newTimeline.isEmpty()) {
                        val list = (newTimeline as ConcatTimeline).timelines.asList()
                        // The concatenated timeline must have one child per source holder, or
                        // checkState throws; each holder then gets the child at its own index.
                        Checks.checkState(list.size == player.sourceHolders.size)

                        for (i in 0 until list.size) {
                            (player.sourceHolders[i] as SourceHolder).timeline = list[i] as MediaTimeline
                        }
                    }

                    var positionDiscontinuity = false

                    // This start value is kept unless a real discontinuity is found below.
                    var discontinuityWindowStartPositionUs = -9223372036854775807L
                    val hasPendingPeriodDiscontinuity = player.pendingDiscontinuity

                    if (hasPendingPeriodDiscontinuity) {
                        // A recorded discontinuity counts only if the period changed or the new
                        // start position differs from the current position.
                        positionDiscontinuity =
                            !(playbackInfoUpdate.playbackInfo as PlaybackSnapshot).periodId.equals(player.playbackInfo.periodId) ||
                                (playbackInfoUpdate.playbackInfo as PlaybackSnapshot).discontinuityStartPositionUs != player.playbackInfo.positionUs

                        if (positionDiscontinuity) {
                            discontinuityWindowStartPositionUs =
                                if (!newTimeline.isEmpty() && !(playbackInfoUpdate.playbackInfo as PlaybackSnapshot).periodId.isAd()) {
                                    val mediaPeriodId = (playbackInfoUpdate.playbackInfo as PlaybackSnapshot).periodId
                                    val discontinuityPositionUs = (playbackInfoUpdate.playbackInfo as PlaybackSnapshot).discontinuityStartPositionUs

                                    val oldPeriod = player.period
                                    // player.period is reused as scratch space: its
                                    // positionInWindowUs is read right after this call, so the
                                    // lookup is relied on to fill it.
                                    newTimeline.getPeriodByUid(
                                        mediaPeriodId.periodUid,
                                        oldPeriod,
                                    )
                                    discontinuityPositionUs + oldPeriod.positionInWindowUs
                                } else {
                                    (playbackInfoUpdate.playbackInfo as PlaybackSnapshot).discontinuityStartPositionUs
                                }
                        }
                    }

                    // The pending flag is cleared once consumed, whether or not a discontinuity
                    // was found.
                    player.pendingDiscontinuity = false

                    player.updatePlaybackInfo(
                        playbackInfoUpdate.playbackInfo as PlaybackSnapshot,
                        1,
                        positionDiscontinuity,
                        player.pendingDiscontinuityReason,
                        discontinuityWindowStartPositionUs,
                        -1,
                        false,
                    )
                }
            }

            13 -> {
                val deferred = target as DeferredProvider
                val provider = arg as ValueSource

                // A provider may be supplied only once; a second call finds the delegate already
                // set and throws before taking the lock.
                if (deferred.delegate !== DeferredProvider.NONE) {
                    throw IllegalStateException("provide() can be called only once.")
                }

                val listener: ProviderHandler?
                synchronized(deferred) {
                    listener = deferred.handler
                    deferred.handler = null
                    deferred.delegate = provider
                }

                // If no handler was registered, !! throws NullPointerException, and by then the
                // delegate is already installed.
                listener!!.handle(provider)
            }

            14 -> {
                addProvider()
            }

            15 -> {
                val c = target as ClientCore
                val newUser = arg as AuthUser

                AppPrefs.check(
                    c.coordinator != null,
                    "SyncEngine not yet initialized"
                )

                AppHelpers.log(
                    1,
                    "FirestoreClient",
                    "Credential changed. Current user: %s",
                    newUser.uid
                )

                val engine = c.coordinator as SyncCoordinator
                // The users are compared with !=, meaning equals, so an equal AuthUser does not
                // count as a change; currentUser is replaced either way.
                val userChanged = (engine.currentUser as AuthUser) != newUser

                engine.currentUser = newUser

                if (userChanged) {
                    // --- CANCEL EXISTING PENDING TASKS ---
                    val pendingWrites = engine.pendingWriteCallbacks as HashMap<*, *>
                    // Every pending waitForPendingWrites completion source, across all keys, fails
                    // with a CANCELLED SyncException, and then the map is emptied.
                    for ((_, tasks) in pendingWrites) {
                        for (tcs in tasks as List<TaskCompletionSource<*>>) {
                            tcs.setException(
                                SyncException(
                                    "'waitForPendingWrites' task is cancelled due to User change.",
                                    SyncErrorCode.CANCELLED
                                )
                            )
                        }
                    }
                    pendingWrites.clear()

                    // --- MUTATION QUEUE: CAPTURE OLD DATA ---
                    val mutationQueue = engine.documentStore as DocumentStore
                    val persistence = mutationQueue.persistence
                    // The batches are read once before and once after switchUser and the two start
                    // transactions, so the writes queued for both the old and the new user are
                    // covered.
                    val oldBatches: List<WriteBatch> =
                        mutationQueue.mutationLog.allBatches() as List<WriteBatch>

                    mutationQueue.switchUser(newUser)

                    // The index manager is started before the mutation queue, each in its own
                    // transaction.
                    persistence.runTransaction("Start IndexManager", StoreTask(mutationQueue, 0))

                    persistence.runTransaction("Start MutationQueue", StoreTask(mutationQueue, 1))

                    val newBatches: List<WriteBatch> =
                        mutationQueue.mutationLog.allBatches() as List<WriteBatch>

                    // --- CALCULATE AFFECTED DOCUMENTS ---
                    var affectedDocs: SortedKeySet = DocKey.emptySet

                    // The keys touched by both users' batches are merged; insert returns a set
                    // that is reassigned on each step.
                    for (batches in listOf(oldBatches, newBatches)) {
                        for (batch in batches) {
                            for (mutation in batch.mutations as List<DocumentWrite>) {
                                affectedDocs = affectedDocs.insert(mutation.key)
                            }
                        }
                    }

                    // --- NOTIFY LOCAL STORE ---
                    val result = mutationQueue.localDocuments.documentsFor(affectedDocs)
                    // The recomputed documents for those keys go through applyDocumentChanges,
                    // with null as the second argument.
                    engine.applyDocumentChanges(result, null)
                }

                val remoteStreams = engine.remoteStreams as StreamHub
                // Streams restart only while the network is enabled, whether or not the user
                // actually changed.
                if (remoteStreams.networkEnabled) {
                    AppHelpers.log(1, "RemoteStore", "Restarting streams for new credential.")
                    remoteStreams.restartStreams()
                }
            }

            16 -> {
                val controller = target as TrailerController
                val key = arg as String

                // The thumbnail URL is built from key, and the image fades in with crossFade(500)
                // into thumbnailView.
                com.bumptech.glide.c_2.b(controller.activity)
                    .e(controller.activity)
                    .n("https://img.youtube.com/vi/$key/hqdefault.jpg")
                    .b()
                    .N(FadeOptions.crossFade(500))
                    .J(controller.thumbnailView)

                // The flag is set as soon as the request chain is built, without waiting for any
                // callback.
                controller.thumbnailLoaded = true
            }

            17 -> { // Backdrop (VOD)
                val f = target as VodBrowseFragment
                val movie: XtreamVodInfo = arg as XtreamVodInfo

                if (!f.G()) return

                // stream_icon is tried only when imageUrl(cover) returns null; a blank but
                // non-null cover result skips the fallback and then returns at the blank check.
                val cover = CodeUtils.imageUrl(movie.cover)
                    ?: CodeUtils.imageUrl(movie.stream_icon)

                val backdropUrl = cover

                if (backdropUrl.isNullOrBlank()) return

                // Backdrop (background)
                com.bumptech.glide.c_2.b(f.w())
                    .d(f)
                    .n(backdropUrl)
                    .N(FadeOptions.crossFade(700))
                    .p(android.R.color.transparent)
                    .i(android.R.color.transparent)
                    .J(f.ivBackgroundBackdrop)

                // blur
                val blurView = f.blurTarget ?: return

                val context = f.f0()
                val callback = ImageReadyCallback(f, backdropUrl, blurView, 4)
                // Blurring happens only when modelFor yields a model. The image is requested at
                // 128×128 and delivered through a PosterTarget to the ImageReadyCallback, which
                // carries the fragment, the URL and blurView.
                val model = BlurImages.modelFor(backdropUrl)
                if (model != null) {
                    val request = com.bumptech.glide.c_2.b(context)
                        .c(context)
                        .o(model)
                        .n(128, 128)
                    request.K(PosterTarget(callback, 1), request)
                }
            }

            19 -> {
                val executor = target as SequentialExecutor
                val task = arg as Runnable
                // Because of the finally block, scheduleNext runs even when the task throws, so
                // later tasks are still scheduled; the exception still propagates out of run().
                try {
                    task.run()
                } finally {
                    executor.scheduleNext()
                }
            }

            20 -> {
                val f = target as TypefaceListener
                val typeface = arg as Typeface

                f.onTypefaceRetrieved(typeface)
            }

            21 -> {
                val playerView = target as PlayerView
                // A null bitmap is passed through as is.
                val bitmap = arg as Bitmap?

                PlayerView.a(playerView, bitmap)
            }

            22 -> {
                val threadRunnable = target as PriorityThreadFactory
                val task = arg as Runnable

                // setThreadPriority and setThreadPolicy both act on the calling thread, so this
                // branch has to run on the thread being configured, before its task. A null policy
                // leaves the current policy in place.
                android.os.Process.setThreadPriority(threadRunnable.priority)
                threadRunnable.threadPolicy?.let { StrictMode.setThreadPolicy(it) }
                task.run()
            }

            23 -> {
                val callable = target as Callable<*>
                val taskCompletionSource = (arg as TaggedValue).value as CallableFuture

                try {
                    // The future receives either the result or the thrown Exception. A Throwable
                    // that is not an Exception escapes run() and leaves the future unset.
                    val result = callable.call()
                    taskCompletionSource.set(result)
                } catch (e: Exception) {
                    taskCompletionSource.setException(e)
                }
            }

            24 -> {
                val dispatcher = target as ListenerDispatcher
                val eventId = arg as String

                // The listener must be both an AudioListener and a ComponentListener; the event
                // time is read once and used both for the send and inside the event.
                val analyticsListener = dispatcher.listener as AudioListener
                val analytics = (analyticsListener as ComponentListener).player.analytics
                val event = analytics.currentEventTime()

                analytics.sendEvent(
                    event,
                    1012,
                    AnalyticsEvent(event, eventId, 24)
                )
            }

            25 -> {
                val decoderReleasedData = target as TaggedValue
                val listener = arg as AudioConfig

                // Kind 4 unwraps the value through its H field, and every other kind unwraps it as
                // a CodecAudioRenderer. Both paths post the same DispatchTask to the dispatcher's
                // handler, and nothing is posted when that handler is null.
                when (decoderReleasedData.kind) {
                    4 -> { // ffmpeg
                        val dispatcher = (decoderReleasedData.value as androidx.media3.decoder.ffmpeg.c_2).H
                        val handler = dispatcher.handler as Handler?

                        handler?.post(
                            DispatchTask(
                                dispatcher,
                                listener,
                                1,
                            ),
                        )
                    }

                    else -> {
                        val dispatcher = (decoderReleasedData.value as CodecAudioRenderer).eventDispatcher
                        val handler = dispatcher.handler as Handler?

                        handler?.post(
                            DispatchTask(
                                dispatcher,
                                listener,
                                1,
                            ),
                        )
                    }
                }
            }

            26 -> {
                val store = target as DocumentStore
                val changes: ArrayList<ViewChange> = arg as ArrayList<ViewChange>

                val targetDataSparseArray = store.targetIds as SparseArray<TargetSnapshot>
                val referenceIndex = store.references

                // For each view change, added keys are inserted into both the byKey and byTarget
                // indexes. Removed keys are first passed to the persistence reference delegate and
                // only then dropped from both indexes.
                for (id in changes) {
                    val targetId = id.targetId

                    for (documentKey in id.added) {
                        val reference = KeyReference(
                            documentKey as DocKey,
                            targetId,
                        )
                        // insert and remove return new sets, so both fields are reassigned on
                        // every step.
                        referenceIndex.byKey = (referenceIndex.byKey as SortedKeySet).insert(reference)
                        referenceIndex.byTarget = (referenceIndex.byTarget as SortedKeySet).insert(reference)
                    }

                    for (documentKey in id.removed) {
                        store.persistence.referenceDelegate().removeReference(documentKey as DocKey)
                    }

                    for (documentKey in id.removed) {
                        val reference = KeyReference(
                            documentKey as DocKey,
                            targetId,
                        )
                        referenceIndex.byKey = (referenceIndex.byKey as SortedKeySet).remove(reference)
                        referenceIndex.byTarget = (referenceIndex.byTarget as SortedKeySet).remove(reference)
                    }

                    // Only changes not served from cache update the target. The target must
                    // already be known, and a copy with both snapshot version slots set to its
                    // current snapshot version replaces the entry.
                    if (!id.fromCache) {
                        val oldTargetData = targetDataSparseArray.get(targetId)
                        AppPrefs.check(
                            oldTargetData != null,
                            "Can't set limbo-free snapshot version for unknown target: %s",
                            targetId,
                        )

                        val lastLimboFreeSnapshotVersion =
                            oldTargetData.snapshotVersion

                        TargetSnapshot(
                            oldTargetData.target,
                            oldTargetData.targetId,
                            oldTargetData.sequenceNumber,
                            oldTargetData.purpose,
                            lastLimboFreeSnapshotVersion,
                            lastLimboFreeSnapshotVersion,
                            oldTargetData.resumeToken,
                            oldTargetData.expectedCount,
                        ).also {
                            targetDataSparseArray.put(
                                targetId,
                                it,
                            )

                            if (
                                DocumentStore.shouldPersist(
                                    oldTargetData,
                                    it,
                                    null,
                                )
                            ) {
                                // The new target data is written to the target cache only when
                                // shouldPersist accepts the old and new pair.
                                store.targetCache.update(it)
                            }
                        }
                    }
                }
            }

            27 -> {
                val store = target as DocumentStore
                val token = arg as com.google.protobuf.l_2

                val mutationLog: MutationLog = store.mutationLog
                // The token is stored before saveMetadata, so the saved metadata includes it.
                mutationLog.lastStreamToken = token
                mutationLog.saveMetadata()
            }

            28 -> {
                val loader = target as PlaylistLoaderTask
                val appInfo = arg as PlaylistEntry

                // The bundle is looked up by the entry's url; a missing bundle makes the non-null
                // cast throw. load is then called with true.
                val appNode = (loader.holder.value as PlaylistTracker).owner.bundles[appInfo.url] as PlaylistBundle
                appNode.load(true)
            }

            else -> {
                val bundle = target as PlaylistBundle
                val sourceUri = arg as Uri

                // The pending flag is cleared before loading starts from sourceUri.
                bundle.loadPending = false
                bundle.loadFrom(sourceUri)
            }
        }
    }
}
