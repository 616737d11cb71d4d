/*
 * Runs one of six suspend jobs, picked by `kind`, with its arguments kept in four untyped slots:
 * marking an episode watched (two screens), downloading and installing an update, refreshing the
 * series cache, observing table invalidations, and resolving an episode stream. Each secondary
 * constructor fixes `kind` and puts its arguments into the slots in the order its job casts them
 * back. Kinds 0 and 3 are reached only through the primary constructor. `markWatched` is reused as
 * each job's flag: the watched target, the forced-update flag, the initial-emit flag, or the
 * cache-refresh flag.
 */
package app.series

import android.content.Context
import android.util.Log
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import app.common.ProgressDialogHolder
import app.db.InvalidatedTablesCollector
import app.db.TableChangeTracker
import app.db.util.queryCoroutineContext
import app.player.EpisodeBrowserAdapter
import app.home.HomeCreds
import app.home.HomeViewModel
import app.home.LocalHistory
import app.cache3.EpisodeEntity2
import app.playback.EpisodePlay
import app.playback.StreamOption
import app.playback.StreamResolveFailed
import app.seriesdetail.SeriesDetailViewModelV2
import app.update.UpdateManager
import com.debridxtream.tv.R
import com.renvalor.debridxtreamiptv.data.model.IptvCache
import java.io.File
import java.util.concurrent.CancellationException
import java.util.concurrent.locks.ReentrantLock
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.withContext

// Several suspend bodies sharing one class; `kind` selects which one runs.
class MultiSuspendLambda(
    private val first: Any?,
    private val second: Any?,
    private val third: Any?,
    private val fourth: Any?,
    private val markWatched: Boolean,
    private val kind: Int
) {

    /**
     * Reorders the arguments so that the context lands in `fourth` and the episode id in `second`,
     * the slots kind 1 reads them from.
     */
    constructor(
        browser: EpisodeBrowserAdapter,
        context: Context,
        episodeId: String,
        episode: EpisodeEntity2,
        markWatched: Boolean
    ) : this(browser, episodeId, episode, context, markWatched, 1)

    /**
     * Leaves `first` empty; `force` travels in `markWatched` and decides whether the failure
     * dialog can be dismissed.
     */
    constructor(
        downloadId: String,
        holder: ProgressDialogHolder,
        activity: FragmentActivity,
        force: Boolean
    ) : this(null, downloadId, holder, activity, force, 2)

    /**
     * `emitInitialState` travels in `markWatched` and is handed to the collector in kind 4.
     */
    constructor(
        tracker: TableChangeTracker,
        tableIds: IntArray,
        emitInitialState: Boolean,
        tableNames: Array<String>
    ) : this(null, tracker, tableIds, tableNames, emitInitialState, 4)

    /**
     * `markWatched` is unused for this kind, so it is passed as false.
     */
    constructor(
        option: StreamOption,
        viewModel: SeriesDetailViewModelV2,
        episode: EpisodeEntity2
    ) : this(null, option, viewModel, episode, false, 5)

    @Suppress("UNCHECKED_CAST")
    suspend operator fun invoke(receiver: Any?): Any? = when (kind) {
        0 -> markWatchedEpisode()
        1 -> markWatchedEpisodeV2()
        2 -> downloadAndInstallUpdate()
        3 -> refreshSeriesCache()
        4 -> observeTables(receiver as FlowCollector<Any?>)
        else -> resolveEpisodeStream()
    }

    // Kind 0: stores the watched state, then updates the local set and tells the user.
    private suspend fun markWatchedEpisode() {
        val vm = first as SeriesDetailViewModel
        val episodeId = second as String
        val episode = third as EpisodeItem
        val context = fourth as Context

        // The save runs on the IO dispatcher. The key-set update and the toasts run after it, back
        // on the caller's context.
        val result = withContext(Dispatchers.IO) {
            vm.saveWatchedState(episodeId, episode, context, markWatched)
        }
        // Success and failure are checked separately. A successful result has no exception, so at
        // most one toast shows.
        if (result.isSuccess) {
            if (markWatched) vm.watchedKeys.add(episodeId) else vm.watchedKeys.remove(episodeId)
            SeriesDetailViewModel.refreshSeries(vm, episodeId)
            Toast.makeText(
                context,
                context.getString(if (markWatched) R.string.c_marked_watched else R.string.c_marked_unwatched),
                Toast.LENGTH_SHORT
            ).show()
        }
        if (result.exceptionOrNull() != null) {
            Toast.makeText(
                context,
                context.getString(R.string.c_unable_to_update_watched_state),
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    // Kind 1: same as kind 0 for the episode browser.
    private suspend fun markWatchedEpisodeV2() {
        val browser = first as EpisodeBrowserAdapter
        val episodeId = second as String
        val episode = third as EpisodeEntity2
        val context = fourth as Context

        val result = withContext(Dispatchers.IO) {
            browser.saveWatchedState(context, episodeId, episode, markWatched)
        }
        if (result.isSuccess) {
            // The key set changes only after the save succeeds, so a failed save leaves the
            // browser's state as it was.
            if (markWatched) browser.keys.add(episodeId) else browser.keys.remove(episodeId)
            EpisodeBrowserAdapter.scrollToKey(browser, episodeId)
            Toast.makeText(
                context,
                if (markWatched) "Marked watched" else "Marked unwatched",
                Toast.LENGTH_SHORT
            ).show()
        }
        if (result.exceptionOrNull() != null) {
            Toast.makeText(
                context,
                context.getString(R.string.c_unable_to_update_watched_state),
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    // Kind 2: downloads the update APK and installs it; on failure offers a retry.
    private suspend fun downloadAndInstallUpdate() {
        val downloadId = second as String
        val holder = third as ProgressDialogHolder
        val activity = fourth as FragmentActivity
        val dialog = holder.dialog as AlertDialog
        try {
            // Only resolving the target file is moved to IO. The download itself is called on the
            // caller's context.
            val apk: File = withContext(Dispatchers.IO) { UpdateManager.apkTargetFile(activity) }
            UpdateManager.downloadApk(downloadId, apk, holder)
            // The dismiss is guarded so that an error from it cannot skip the install or turn into
            // a download failure.
            try { dialog.dismiss() } catch (_: Throwable) {}
            UpdateManager.installApk(activity, apk)
        } catch (e: CancellationException) {
            try { dialog.dismiss() } catch (_: Throwable) {}
            throw e
        } catch (e: Exception) {
            android.util.Log.e("UpdateManager", "update download failed", e)
            try { dialog.dismiss() } catch (_: Throwable) {}
            val force = markWatched
            // Show a fresh failure dialog with Retry (and Later, when not forced).
            val remain = AlertDialog.Builder(activity).apply {
                setTitle(R.string.c_update_failed)
                setMessage(activity.getString(R.string.f_update_download_failed, e.message ?: ""))
                // A forced update can't be cancelled by back or outside touch. Retry is then the
                // only way out.
                setCancelable(!force)
            }.setPositiveButton(R.string.c_update_retry) { _, _ ->
                UpdateManager.startDownload(activity, downloadId, force)
            }
            if (!force) remain.setNegativeButton(R.string.c_update_later, null)
            remain.show()
        }
    }

    // Kind 3: refreshes the series data held in the IPTV cache.
    private suspend fun refreshSeriesCache(): Any? {
        val home = first as HomeViewModel
        val iptv = second as IptvCache
        val http = third as HomeCreds
        val history = fourth as LocalHistory
        // `coroutineScope` makes this job wait until every child launched inside the refresh has
        // finished.
        return coroutineScope {
            home.refreshSeriesCache(markWatched, iptv, history, http)
        }
    }

    // Kind 4: registers the observed tables, then forwards invalidations until cancelled.
    private suspend fun observeTables(collector: FlowCollector<Any?>): Nothing {
        val tracker = second as TableChangeTracker
        val tableIds = third as IntArray
        @Suppress("UNCHECKED_CAST")
        val tableNames = fourth as Array<String>

        val addTables = tracker.observedTables
        val addLock = addTables.lock as ReentrantLock
        var added = false
        // The per-table observer counts are reference counts guarded by the tracker's lock. The
        // lock is held only while counting, not during the trigger sync.
        addLock.lock()
        try {
            for (id in tableIds) {
                val counts = addTables.observerCounts as LongArray
                // Only a 0→1 change marks a table newly observed. For example, ids [2, 5] with
                // counts 0 and 3 become 1 and 4, and only table 2 sets `added`. A repeated id is
                // counted twice.
                if (counts[id]++ == 0L) {
                    addTables.needsSync = true
                    added = true
                }
            }
        } finally {
            addLock.unlock()
        }
        // Triggers are synced on the database's query context, and only when a table gained its
        // first observer.
        if (added) {
            val context = tracker.database.queryCoroutineContext(false)
            withContext(context) { tracker.syncTriggers() }
        }

        // The return type is Nothing, so this job ends only by an exception such as cancellation.
        // The finally block then releases the counts.
        try {
            tracker.invalidatedTableIds.collect(
                InvalidatedTablesCollector(Ref.ObjectRef<Any?>(), markWatched, collector, tableNames, tableIds)
            )
        } finally {
            val removeTables = tracker.observedTables
            val removeLock = removeTables.lock as ReentrantLock
            removeLock.lock()
            try {
                for (id in tableIds) {
                    val counts = removeTables.observerCounts as LongArray
                    // The last observer leaving (1→0) flags a sync, but none runs here; the flag
                    // is left for a later sync.
                    if (counts[id]-- == 1L) {
                        removeTables.needsSync = true
                    }
                }
            } finally {
                removeLock.unlock()
            }
        }
    }

    // Kind 5: resolves the stream for an episode and asks the screen to play it.
    private suspend fun resolveEpisodeStream() {
        val option = second as StreamOption
        val viewModel = third as SeriesDetailViewModelV2
        val episode = fourth as EpisodeEntity2
        val events = viewModel.events
        val uiState = viewModel.uiState

        // The resolving URL is shown only for options with a blank name.
        val showResolving = option.name.isBlank()
        if (showResolving) {
            uiState.value = uiState.value.copy(resolvingUrl = option.url)
        }
        // Resolver errors become null and are logged. Cancellation is rethrown so it is not
        // reported as a failed resolve.
        val resolved = try {
            viewModel.repository.streamResolver.resolveStreamOption(option, episode.season, episode.episodeNumber)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            android.util.Log.w("SeriesDetailViewModelV2", "resolveStreamOption failed: " + e.message)
            null
        }
        // On failure the resolving URL is cleared before the event is sent, so the screen no
        // longer shows it as in progress.
        if (resolved == null) {
            uiState.value = uiState.value.copy(resolvingUrl = null)
            events.send(StreamResolveFailed())
            return
        }

        // The resume position is keyed by the episode id, or by its title when the id is blank.
        val key = if (episode.id.isBlank()) episode.title else episode.id
        // The resume position is looked up by resolved URL, season, episode number and the chosen
        // key.
        val position = viewModel.loadResumePosition(resolved.url, episode.season, episode.episodeNumber, key)
        viewModel.clearResolvingState()
        // A missing title falls back to a numbered label. For example, episode 3 becomes "Episode
        // 3".
        val title = episode.title ?: "Episode ${episode.episodeNumber}"
        events.send(
            EpisodePlay(
                resolved.name,
                resolved.url,
                viewModel.seriesId,
                title,
                episode.plot,
                resolved.quality,
                episode.season,
                episode.episodeNumber,
                position
            )
        )
    }
}
