/*
 * Top-level suspend helpers that each run one piece of asynchronous app work: waiting on a
 * delegated worker's future, rerunning a block as a lifecycle starts and stops, resolving and
 * opening a series episode in the player, feeding a flow into list views, handing a live player to
 * a fullscreen screen, and fetching stream sources by addon type. Several pass their work to task
 * objects that are cast to coroutine blocks and run through launch, withContext or coroutineScope.
 * The helpers share no state with one another.
 */
package app.flow

import android.graphics.Bitmap
import android.os.SystemClock
import android.util.Log
import android.view.View
import android.widget.Toast

import androidx.core.app.ActivityOptionsCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.m0_2
import androidx.media3.exoplayer.ExoPlayer
import androidx.recyclerview.widget.RecyclerView
import androidx.work.ListenableWorker
import androidx.work.Logger
import androidx.work.await

import com.debridxtream.tv.R
import com.renvalor.debridxtreamiptv.data.model.ContentType
import com.renvalor.debridxtreamiptv.data.model.XtreamStream
import com.renvalor.debridxtreamiptv.player.stabilized.PlayerActivity

import io.body.s_2

import app.series.EpisodeItem

import g2.b0_2

import kotlin.jvm.internal.Ref
import kotlin.jvm.internal.t_2

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withContext

import live.FullscreenOpener
import app.live.HandoffResult
import live.LiveFragment

import mediafusion.MediaFusionFetchTask

import overlay.LoadingOverlay

import playback.ListScreen
import playback.ListStateCollector
import playback.LiveFullscreenRequest
import playback.PlayerHandoff

import series.EpisodeLauncher
import series.SeriesInfo

import sources.AddonFetchTask
import sources.SourceRepository
import sources.StreamResults

import x5.m_2

import java.util.Locale
import java.util.concurrent.atomic.AtomicInteger

/**
 * Starts the worker, launches a side job in this scope with the tracker, state, stop-reason holder
 * and future, then suspends until the future completes and returns its result.
 */
@Suppress("UNCHECKED_CAST")
suspend fun CoroutineScope.runTasks(worker: ListenableWorker, tracker: s_2, state: m_2): ListenableWorker.Result {
    // -256 means no stop reason has been recorded yet
    val stopReason = AtomicInteger(-256)
    val future = worker.startWork()
    // The side job gets the same stopReason holder that the catch block reads later, so anything
    // it stores there decides how a cancellation is reported.
    val job = launch(block = SuspendTask(tracker, state, stopReason, future, null, 0) as suspend CoroutineScope.() -> Unit)
    try {
        return future.await()
    } catch (e: CancellationException) {
        Logger.get().error(WORKER_TAG, "Delegated worker ${worker.javaClass} was cancelled", e)
        // A cancellation becomes WorkStoppedException only if the future itself was cancelled and
        // a reason other than -256 was stored; for example, a stored 3 throws
        // WorkStoppedException(3). Otherwise the original CancellationException is rethrown.
        val stopped = stopReason.get() != -256
        if (future.isCancelled && stopped) {
            throw WorkStoppedException(stopReason.get())
        }
        throw e
    } catch (e: Throwable) {
        Logger.get().error(WORKER_TAG, "Delegated worker ${worker.javaClass} threw exception in startWork.", e)
        throw e
    } finally {
        // Runs on success, failure and cancellation alike, so the side job never outlives this
        // call.
        job.cancel()
    }
}

// Runs the block while the lifecycle is at least STARTED, until the lifecycle is destroyed
suspend fun runWatch(lifecycle: LifecycleRegistry, scope: CoroutineScope, block: suspend CoroutineScope.() -> Unit) {
    // A destroyed lifecycle returns at once, without registering an observer.
    if (lifecycle.currentState == Lifecycle.State.DESTROYED) {
        return
    }
    // These holders let the finally block reach the job and observer that are created inside the
    // suspending lambda.
    val launchedJob = Ref.ObjectRef<Job?>()
    val observer = Ref.ObjectRef<LifecycleObserver?>()
    try {
        // Suspends until the observer resumes the continuation or the caller is cancelled; the
        // refs, scope, mutex and block are all handed to m0_2.
        suspendCancellableCoroutine<Unit> { continuation ->
            val startEvent = Lifecycle.Event.ON_START
            val stopEvent = Lifecycle.Event.ON_STOP
            val mutex = Mutex()
            val repeatingObserver = m0_2(startEvent, launchedJob, scope, stopEvent, continuation, mutex, block)
            observer.element = repeatingObserver
            lifecycle.addObserver(repeatingObserver)
        }
    } finally {
        // Cleanup sits in finally so that it also runs when the caller is cancelled while
        // suspended.
        launchedJob.element?.cancel()
        observer.element?.let { lifecycle.removeObserver(it) }
    }
}

@Suppress("UNCHECKED_CAST")
suspend fun runPlayEpisode(
    item: EpisodeItem,
    seriesId: String?,
    season: Int?,
    episode: Int?,
    launcher: EpisodeLauncher,
    series: SeriesInfo
) {
    var directSource = item.episode.direct_source
    var customSid = item.episode.custom_sid
    // A non-blank direct source skips the lookup; otherwise the series id, season and episode must
    // all be present, or a short toast is shown.
    if (directSource == null || directSource.isBlank()) {
        if (seriesId == null || seriesId.isBlank() || season == null || episode == null) {
            val context = launcher.context
            Toast.makeText(context, context.getString(R.string.c_stream_unavailable), Toast.LENGTH_SHORT).show()
            return
        }
        // The loading indicator is on only while the lookup runs on the IO dispatcher.
        launcher.onLoading.invoke(true)
        val resolved = withContext(
            Dispatchers.IO,
            SuspendTask(launcher, seriesId, season, episode, null, 6) as suspend CoroutineScope.() -> Triple<String?, Any?, String?>?
        )
        launcher.onLoading.invoke(false)
        // A null result means the episode could not be resolved, which shows a long toast and
        // launches nothing.
        if (resolved == null) {
            val context = launcher.context
            Toast.makeText(context, context.getString(R.string.c_episode_not_available_in_this), Toast.LENGTH_LONG).show()
            return
        }
        // Only the first and third parts of the resolved triple are used, as the URL and the
        // custom source id.
        directSource = resolved.first
        customSid = resolved.third
    }
    val context = launcher.context
    val title = series.title
    val url = directSource!!
    // Without a custom id the key is built from its parts; seriesId "42", season 1 and episode 3
    // give "iptv:42:1:3". This key is used to look up the resume position.
    val sourceId = customSid ?: "iptv:$seriesId:$season:$episode"
    val startPositionMs = launcher.watchHistory.resumePosition(sourceId)
    val intent = PlayerActivity.createIntent(
        context,
        url,
        title,
        startPositionMs = startPositionMs,
        sourceId = sourceId,
        contentType = ContentType.EPISODE,
        backdropUrl = launcher.backdropHolder.owner.backdropUrl ?: series.coverUrl,
        streamExtension = launcher.extensionHolder.owner.streamExtension,
        categoryId = launcher.categoryHolder.owner.categoryId,
        seriesTitle = title,
        seasonNumber = season,
        episodeNumber = episode
    )
    // These extras are added only when their values are present.
    if (season != null) {
        intent.putExtra("EXTRA_WATCHED_IDENTITY_KEY", launcher.watchHistory.watchedIdentityKey(series, season))
    }
    if (seriesId != null) {
        intent.putExtra("EXTRA_SERIES_ID", seriesId)
    }
    context.startActivity(intent)
}

suspend fun runStreamCollect(
    flow: Flow<*>,
    screen: ListScreen,
    rootView: View,
    recyclerView: RecyclerView,
    emptyView: View,
    loadingView: View
) {
    // Each collection gets a new t_2 instance, which is passed to the collector together with the
    // views.
    val collectorState = t_2()
    flow.collect(ListStateCollector(screen, rootView, recyclerView, emptyView, loadingView, collectorState))
}

suspend fun runLaunchFullscreen(
    result: Deferred<HandoffResult?>,
    player: ExoPlayer?,
    stream: XtreamStream,
    bitmap: Bitmap?,
    request: LiveFullscreenRequest
) {
    val fragment = request.fragment as LiveFragment
    // Suspends until the deferred completes; a null result ends the handoff by calling C1 on the
    // player, ignoring any failure, and dismissing the overlay.
    val handoff = result.await()
    if (handoff == null) {
        if (player != null) {
            runCatching { (player as b0_2).C1() }
        }
        (request.overlay as LoadingOverlay?)?.dismiss()
    } else {
        // Taken before the hold, open and transition steps, so the logged gap covers all three.
        val uptimeMillis = SystemClock.uptimeMillis()
        if (player != null) {
            // Hands the running player over so fullscreen can reuse it
            PlayerHandoff.hold(player, handoff.sessionId, stream.stream_id, bitmap)
        }
        val context = fragment.f0()
        // Zero enter and exit resources give no transition animation.
        val options = ActivityOptionsCompat.makeCustomAnimation(context, 0, 0)
        (request.openFullscreen as FullscreenOpener).invoke(handoff.target, options)
        // Wrapped so that a failure here does not skip the log line.
        runCatching { fragment.d0().overridePendingTransition(0, 0) }
        Log.i(
            "LIVE_HANDOFF",
            "launchFullscreen: shared=${player != null} id=${stream.stream_id} handoffGapMs=${SystemClock.uptimeMillis() - uptimeMillis}"
        )
    }
}

@Suppress("UNCHECKED_CAST")
suspend fun runSourceFetch(
    type: String,
    repository: SourceRepository,
    query: String,
    contentKey: String,
    contentTitle: String
): List<*> {
    val client = repository.addonClient
    // Uppercasing with Locale.ROOT lets "stremio" match "STREMIO". DYNAMIC returns the raw addon
    // list, STREMIO wraps its list with the content key and title, MEDIA_FUSION runs on IO, and
    // TORRENTIO or any unknown type returns an empty list.
    return when (type.uppercase(Locale.ROOT)) {
        "DYNAMIC" -> coroutineScope(AddonFetchTask(query, client, null, 0) as suspend CoroutineScope.() -> List<*>)
        "STREMIO" -> StreamResults.build(
            contentKey,
            contentTitle,
            coroutineScope(AddonFetchTask(query, client, null, 1) as suspend CoroutineScope.() -> List<*>)
        )
        "MEDIA_FUSION" -> {
            val mediaFusion = repository.mediaFusion
            withContext(Dispatchers.IO, MediaFusionFetchTask(query, mediaFusion, null, 0) as suspend CoroutineScope.() -> List<*>)
        }
        "TORRENTIO" -> emptyList<Any?>()
        else -> emptyList<Any?>()
    }
}
