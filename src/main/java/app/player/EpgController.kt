/*
 * Supplies a player with programme-guide data from two sources: the local epg table through
 * repository.epgDao, and the repository's short-EPG call. loadPrograms queries one guide channel's
 * range and publishes the result through uiState, playbackJob and playbackState, then passes the
 * list to onPrograms. loadCachedPrograms makes one table query for many streams and writes the
 * results into a map the caller owns. loadNowNext fetches short EPG and turns it into overlay
 * state through buildNowNext. If there is no usable data, it returns a state carrying only
 * lastSyncTime and the caller's error.
 */
package app.player

import android.content.Context
import com.renvalor.debridxtreamiptv.data.local.entity.EpgEntity
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.withContext
import repository.XtreamRepository
import result.ApiResult.ResultSuccess

/**
 * Holds EPG state flows and loads now/next program data for channels.
 */
class EpgController (
    val repository: XtreamRepository,
    val context: Context,
) {
    /**
     * The player view model's form: one channel's programmes loaded in [scope] ([loadPrograms]),
     * each loaded list handed to [onPrograms].
     */
    constructor(repository: XtreamRepository, context: Context, scope: CoroutineScope, onPrograms: (List<EpgEntity>) -> Unit) :
        this(repository, context) {
        // These assignments run after the primary constructor's property initialisers, so they
        // replace the MainScope and no-op defaults declared below.
        this.scope = scope
        this.onPrograms = onPrograms
    }

    var scope: CoroutineScope = MainScope()
    private var onPrograms: (List<EpgEntity>) -> Unit = {}
    /**
     * Starts with no programmes, not loading, no error and no channel name. A successful
     * loadPrograms replaces it whole, while a failed one changes only isLoading and error.
     */
    val uiState = MutableStateFlow(EpgChannelState(null, false, null, null))
    var loadJob: Job? = null
    /** Whether a channel's programmes are loading. */
    val playbackJob = MutableStateFlow(false)
    /** Why the last load failed. */
    val playbackState = MutableStateFlow<String?>(null)

    /**
     * Null until the first successful loadPrograms; a later failure keeps the previous list.
     */
    fun currentPrograms(): List<EpgEntity>? = uiState.value.programs

    /** The programmes of the guide channel [epgChannelId] from an hour ago to a day ahead, from the epg table. */
    suspend fun loadPrograms(epgChannelId: String, channelName: String?) {
        // The flag is raised before the IO hop, so observers see loading for the whole query.
        playbackJob.value = true
        val now = System.currentTimeMillis()
        val programs = try {
            withContext(Dispatchers.IO) {
                // For example, at 10:00 the window runs from 09:00 today to 10:00 tomorrow. The
                // query runs on Dispatchers.IO, and the result is then sorted by start on the
                // caller's dispatcher.
                repository.epgDao.getProgramsInRange(listOf(epgChannelId), now - 3_600_000L, now + 86_400_000L)
            }.sortedBy { it.start }
        } catch (e: CancellationException) {
            // A newer load may already be running; its loading flag stays.
            throw e
        } catch (e: Exception) {
            // A null message falls back to the exception's class name, for example "IOException".
            playbackState.value = e.message ?: e.javaClass.simpleName
            // The programmes shown stay; the load ends with its error.
            uiState.value = uiState.value.copy(isLoading = false, error = playbackState.value)
            playbackJob.value = false
            return
        }
        // On success the whole state is replaced and the error is cleared.
        uiState.value = EpgChannelState(programs, false, null, channelName)
        playbackState.value = null
        playbackJob.value = false
        // The callback runs last, so it sees the flows already updated.
        onPrograms(programs)
    }

    private val _nowState = MutableStateFlow(PlayerOverlayUiState())
    private val _epgMapState = MutableStateFlow<Map<String, List<EpgEntity>>>(emptyMap())
    private val _cacheState = MutableStateFlow<Map<String, List<EpgEntity>>>(emptyMap())

    val nowState: StateFlow<PlayerOverlayUiState> = _nowState.asStateFlow()
    val epgMapState: StateFlow<Map<String, List<EpgEntity>>> = _epgMapState.asStateFlow()
    val cacheState: StateFlow<Map<String, List<EpgEntity>>> = _cacheState.asStateFlow()

    // ---- channel EPG ----

    /**
     * Puts the stored programs of every stream that has some into [target] and
     * returns the streams left without programs.
     */
    suspend fun loadCachedPrograms(
        streams: List<ZapChannel>,
        from: Long,
        to: Long,
        target: ConcurrentHashMap<String, List<EpgEntity>>,
    ): List<ZapChannel> {
        // Null or blank guide ids are dropped and duplicates removed, so a single query covers
        // every stream.
        val epgIds = streams.mapNotNull { stream -> stream.epgChannelId?.takeIf { it.isNotBlank() } }.distinct()
        val cached: Map<String, List<EpgEntity>> = if (epgIds.isNotEmpty()) {
            // Any exception from the query leaves the map empty, so every stream comes back as
            // missing.
            runCatching { repository.epgDao.getProgramsInRange(epgIds, from, to).groupBy { it.channelId } }.getOrNull() ?: emptyMap()
        } else {
            emptyMap()
        }
        val missing = ArrayList<ZapChannel>()
        for (stream in streams) {
            // Streams that share a guide id receive the same list, stored under each stream's own
            // streamId.
            val programs = stream.epgChannelId?.let { cached[it] }
            if (!programs.isNullOrEmpty()) {
                target[stream.streamId] = programs
                continue
            }
            // Existing entries in target for missing streams are left as they were.
            missing.add(stream)
        }
        return missing
    }

    suspend fun loadNowNext(epgChannelId: String?, streamId: String?, errorMessage: String?): PlayerOverlayUiState {
        // A null or blank streamId returns the fallback state without calling the repository.
        val effectiveId = streamId?.takeIf { it.isNotBlank() } ?: return PlayerOverlayUiState(
            lastSyncTime = lastSyncTime(),
            isSyncing = false,
            errorMessage = errorMessage,
            streamId = streamId,
        )
        // Anything other than ResultSuccess, or an empty list, falls through to the same fallback
        // as a blank id.
        when (val result = withContext(Dispatchers.IO) { repository.getShortEpg(effectiveId, epgChannelId) }) {
            is ResultSuccess<*> -> {
                @Suppress("UNCHECKED_CAST")
                val all = result.value as List<EpgEntity>
                // On success the caller's errorMessage is dropped, because buildNowNext sets the
                // error to null.
                if (all.isNotEmpty()) return buildNowNext(streamId, all)
            }
            else -> {}
        }
        return PlayerOverlayUiState(
            lastSyncTime = lastSyncTime(),
            isSyncing = false,
            errorMessage = errorMessage,
            streamId = streamId,
        )
    }

    fun lastSyncTime(): Long? {
        val prefs = context.getSharedPreferences("epg_prefs", Context.MODE_PRIVATE)
        val time = prefs.getLong("last_sync_time", 0L)
        // A stored 0, or a missing key, reads as "never synced" and gives null.
        return if (time > 0) time else null
    }

    fun buildNowNext(
        streamId: String?,
        all: List<EpgEntity>,
    ): PlayerOverlayUiState {
        val now = System.currentTimeMillis()
        // The range includes both ends, so at exactly 09:00 a programme running 08:00–09:00
        // matches before one running 09:00–10:00. If nothing covers now, the first entry is used
        // whatever its time, so all must not be empty.
        val nowProg = all.firstOrNull { now in (it.start..it.stop) } ?: all.first()
        // Taken in list order, so this is the earliest upcoming programme only when all is sorted
        // by start.
        val nextProg = all.firstOrNull { it.start > now }
        val upcoming = all.filter { it.start > now }.take(6)
        return PlayerOverlayUiState(
            now = nowProg,
            next = nextProg,
            upcoming = upcoming,
            epgAvailable = true,
            lastSyncTime = lastSyncTime(),
            isSyncing = false,
            errorMessage = null,
            streamId = streamId,
        )
    }
}
