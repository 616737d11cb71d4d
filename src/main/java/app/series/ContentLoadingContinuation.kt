/*
 * Runs one of five suspend loads over fields chosen by the constructor, all dispatched from
 * invokeSuspend on the kind code. Kinds 0 and 2 resolve a stream's direct source under a shared
 * Mutex and return a pair of stream id and SourceKind. Kind 3 queries the catalog repository under
 * the same kind of lock. Kind 1 publishes episode lists into a PlayerViewModel, and any other kind
 * refreshes the HomeViewModel state in two phases, cache first and then network enrichment.
 */
package app.series

import android.util.Log
import app.content.DebridCatalogViewModel
import app.content.RowLoadParams
import app.data.LoadHistoryLambda
import app.home.HomeCreds
import app.home.HomeViewModel
import app.home.LocalHistory
import app.movie.detail.SourceSet
import app.player.PlayerViewModel
import app.player.RefreshSuspendLambda
import app.player.SeriesPlaylistState
import app.result.ResultSuccess
import app.series.worker.SearchUpdateLambda
import app.sources.SourceKind
import app.sources.StreamResolver
import app.settings2.AddonRepository
import com.renvalor.debridxtreamiptv.ui.series.SeriesDetailActivity
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import repository.Stream

// Suspend bodies for source checks, episode loading, catalog rows and the home refresh;
// [kind] selects which one runs.

class ContentLoadingContinuation private constructor(
    val kind: Int, var index: Int,  var target: Any?,  var input: Any?,  var payload: Any?,  var extra: Any?,  var source: Any?
) {
    /**
     * Builds kind 3, which keeps the view model in payload, the request triple in extra and the
     * lock in source.
     */
    constructor(mutex: Mutex, viewModel: DebridCatalogViewModel, request: Triple<*, *, *>) :
        this(3, 0, null, null, viewModel, request, mutex)

    /**
     * The caller picks the kind, and only 0 and 2 read this layout. Kind 0 casts extra to
     * SourceResults and kind 2 casts it to SourceSet.
     */
    constructor(mutex: Mutex, stream: Stream, sources: Any?, kind: Int) :
        this(kind, 0, null, stream, null, sources, mutex)

    /**
     * Builds kind 1. Here source holds a String rather than a lock, and extra holds the optional
     * trace value.
     */
    constructor(viewModel: PlayerViewModel, result: String, index: Int, seriesId: String, trace: Int?, source: String) :
        this(1, index, viewModel, result, seriesId, trace, source)

    /**
     * Builds kind 4. Only the view model is stored, in source.
     */
    constructor(viewModel: HomeViewModel) :
        this(4, 0, null, null, null, null, viewModel)

    /**
     * Any kind above 3 falls to refreshHomeData, for example the 4 set by the HomeViewModel
     * constructor.
     */
    suspend fun invokeSuspend(): Any? {
        return when(kind) {
            0 -> loadDirectSource()
            1 -> loadEpisodes()
            2 -> loadMovieSource()
            3 -> loadCatalogRows()
            else -> refreshHomeData()
        }
    }

    /**
     * The lock serializes resolve calls among continuations that share the same Mutex. Returning
     * null from inside withLock leaves the whole function, and withLock still releases the lock on
     * that path.
     */
    private suspend fun loadDirectSource(): Any? {
        val mutex = source as Mutex
        return mutex.withLock {
            val stream = input as Stream
            val sr = extra as SourceResults
            val directSrc = stream.info.direct_source ?: return null
            val resolver = sr.resolver as StreamResolver
            val act = sr.activity as SeriesDetailActivity
            val headers = stream.headers
            val service = stream.service
            val userId = stream.userId
            val apiKey = stream.apiKey
            val result = resolver.resolve(directSrc, headers, service, userId, apiKey, act)
            // The result stays UNCERTAIN when the resolve result is not ResultSuccess, or when its
            // data is null.
            var kind: SourceKind = SourceKind.UNCERTAIN
            if (result is ResultSuccess) {
                kind = result.data as SourceKind? ?: SourceKind.UNCERTAIN
            }
            val streamId = stream.info.stream_id
            Pair(streamId, kind)
        }
    }

    /**
     * Publishes a loading state first. Episodes already stored locally are published right away
     * without any network call. Otherwise it runs a fetch capped at 8000 ms and reads local
     * storage again, whether the fetch returned or timed out.
     */
    private suspend fun loadEpisodes(): Any? {
        val thisRef = target as PlayerViewModel
        val result = input as String
        val seriesId = payload as String
        val source = source as String
        val trace = extra as Int?
        Log.d("IPTV_EP_LOAD_FIX", "EMIT loading=true")
        // This clears any earlier list with an empty one and index -1, so stale episodes never
        // show while loading. The log line above matches the true flag.
        thisRef.playlistState.value = SeriesPlaylistState(emptyList(), -1, null, false, false, true, null)

        try {
            val localEpisodes = withContext(
                Dispatchers.IO,
                RefreshSuspendLambda(index, 1, thisRef, source, null)
            )
            Log.d("IPTV_EP_LOAD_FIX", "LOCAL_BEFORE count=${localEpisodes.size}")

            if (localEpisodes.isNotEmpty()) {
                val mappedEps = thisRef.mapEpisodes(localEpisodes, result, index)
                thisRef.publishEpisodes(mappedEps, seriesId, null, trace)
                // An early return skips the network path completely once local data exists.
                return Unit
            }

            Log.d("IPTV_EP_LOAD_FIX", "NETWORK_FETCH_START timeoutMs=8000")
            // On timeout this yields null instead of throwing, and the flow still goes on to the
            // second local read.
            val fetchResult = withTimeoutOrNull(
                8_000L,
                SearchUpdateLambda(thisRef, source, null, 11)
            )
            Log.d("IPTV_EP_LOAD_FIX", "NETWORK_FETCH_DONE result=${if (fetchResult != null) fetchResult::class.java.simpleName else "timeout"}")
            val latestEpisodes = withContext(
                Dispatchers.IO,
                RefreshSuspendLambda(index, 0, thisRef, source, null)
            )
            Log.d("IPTV_EP_LOAD_FIX", "LOCAL_AFTER count=${latestEpisodes.size}")
            val mappedEps = thisRef.mapEpisodes(latestEpisodes, result, index)
            // The message is set only when mapping produces zero episodes.
            thisRef.publishEpisodes(mappedEps, seriesId, if (mappedEps.isEmpty()) "No episodes available" else null, trace)
        } catch (e: CancellationException) {
            // The cancellation is rethrown so it is not caught below and published as "Episodes
            // unavailable".
            throw e
        } catch (e: Exception) {
            Log.d("IPTV_EP_LOAD_FIX", "NETWORK_FETCH_DONE result=error:${e::class.java.simpleName}")
            Log.d("IPTV_EP_LOAD_FIX", "LOCAL_AFTER count=0")
            thisRef.publishEpisodes(
                emptyList(),
                seriesId,
                "Episodes unavailable",
                trace
            )
        }
        return Unit
    }

    /**
     * Mirrors loadDirectSource, but reads the resolver and activity from a SourceSet without
     * casting them.
     */
    private suspend fun loadMovieSource(): Any? {
        val mutex = source as Mutex
        return mutex.withLock {
            val stream = input as Stream
            val set = extra as SourceSet
            val directSrc = stream.info.direct_source ?: return null
            val resolver = set.resolver
            val act = set.activity
            val headers = stream.headers
            val service = stream.service
            val userId = stream.userId
            val apiKey = stream.apiKey
            val result = resolver.resolve(directSrc, headers, service, userId, apiKey, act)
            var kind: SourceKind = SourceKind.UNCERTAIN
            if (result is ResultSuccess) {
                kind = result.data as SourceKind? ?: SourceKind.UNCERTAIN
            }
            val streamId = stream.info.stream_id
            Pair(streamId, kind)
        }
    }

    /**
     * Only the third element of the triple is read. The value returned by discover, requested with
     * page argument 1, becomes the result under the lock.
     */
    private suspend fun loadCatalogRows(): Any? {
        val mutex = source as Mutex
        return mutex.withLock {
            val vm = payload as DebridCatalogViewModel
            val rs = extra as Triple<*, *, *>
            val params = rs.third as RowLoadParams
            val tmdbApi = vm.vodRepository
            val service = params.service
            val mediaType = params.mediaType
            val genreId = params.genreId
            val sortBy = params.sortBy
            val search = params.search
            tmdbApi.discover(
                service,
                1,
                mediaType,
                genreId = genreId,
                sortBy = sortBy,
                search = search,
                releaseDateFrom = "2024-01-01"
            )
        }
    }

    /**
     * If there is no cache, it publishes a history-only state and leaves early. Otherwise it
     * commits the cached state, then replaces it with an enriched state capped at 12000 ms.
     */
    private suspend fun refreshHomeData(): Any? {
        val thisRef = source as HomeViewModel
        val mutableStateFlow = thisRef.mutableUiState
        val watchHistory = thisRef.historyStore

        Log.d("HISTORY_DEBUG", "HomeViewModel: refreshHomeData starting")
        val outcome = runCatching {
            val progress = watchHistory.getContinueWatching()
            Log.d("HISTORY_DEBUG", "HomeViewModel: continueWatching size=${progress.size}")
            val recentChannels = watchHistory.getRecentLiveChannels()
            Log.d("HISTORY_DEBUG", "HomeViewModel: recentLiveChannels size=${recentChannels.size}")

            // The value of this IO call is discarded. Only its effects happen before the cache is
            // read.
            withContext(
                Dispatchers.IO,
                LoadHistoryLambda(thisRef.repository, null, 7)
            )

            val cachedData = thisRef.repository.loadCache()
            val snapshot = LocalHistory(progress, recentChannels)
            // The return Unit inside the inline runCatching leaves refreshHomeData itself, so the
            // onSuccess and error handling below are skipped.
            if (cachedData == null) {
                mutableStateFlow.update { current ->
                    val hasContent = !(snapshot.continueWatching.isEmpty() && snapshot.recentLiveChannels.isEmpty())
                    current.copy(
                        false,
                        if (hasContent) null else "Content is not available yet.",
                        !hasContent,
                        emptyList(),
                        emptyList(),
                        snapshot.continueWatching,
                        snapshot.recentLiveChannels,
                        null,
                        emptyList()
                    )
                }
                return Unit
            }

            mutableStateFlow.update { it.copy(isLoading = true, errorMessage = null) }

            // A missing key becomes an empty string, so HomeCreds always gets three values.
            val debridKeys = HomeCreds(
                thisRef.credentials.getRealDebridKey() ?: "",
                thisRef.credentials.getAllDebridKey() ?: "",
                thisRef.credentials.getTorBoxKey() ?: ""
            )
            val addonRepo = AddonRepository(thisRef.context.applicationContext)
            // Addons count as present when any are stored, or when the manifest URL is not blank.
            val hasAddons = addonRepo.getAddons().isNotEmpty() || !addonRepo.getManifestUrl().isNullOrBlank()

            val baseSnapshot = thisRef.buildCachedState(cachedData, snapshot, debridKeys)

            // Commit deterministic catalog snapshot first, then add network enrichment.
            mutableStateFlow.update { baseSnapshot }

            val enriched = withTimeoutOrNull(
                12_000L,
                HomeEnrichLambda(thisRef, cachedData, snapshot, debridKeys, hasAddons, null, 3)
            )
            // This value becomes the runCatching result handed to onSuccess.
            if (enriched != null) {
                enriched
            } else {
                Log.w("HISTORY_DEBUG", "HomeViewModel: enrich timed out, keeping Phase-1 cache snapshot")
                baseSnapshot
            }
        }

        // The result replaces the current state when the current state is still loading or when
        // any listed field differs. Otherwise the existing instance is kept.
        outcome.onSuccess { state ->
            // Keep the current state when it is already settled and matches the result.
            mutableStateFlow.update { current ->
                if (current.isLoading
                    || current.errorMessage != state.errorMessage
                    || current.showEmptyState != state.showEmptyState
                    || current.movies != state.movies
                    || current.series != state.series
                    || current.continueWatching != state.continueWatching
                    || current.recentLiveChannels != state.recentLiveChannels
                    || current.featured != state.featured
                    || current.catalogs != state.catalogs
                ) {
                    state
                } else {
                    current
                }
            }
        }

        val error = outcome.exceptionOrNull()
        // runCatching also catches cancellation, so it must be rethrown here rather than reported
        // as an error.
        if (error is CancellationException) throw error
        if (error != null) {
            // The existing lists are kept. A message appears only when all four lists are empty.
            // For example, an error with a null message and no content gives "Home content could
            // not be loaded." with showEmptyState true.
            mutableStateFlow.update { current ->
                val hasContent = !(current.movies.isEmpty() && current.series.isEmpty()
                        && current.continueWatching.isEmpty() && current.recentLiveChannels.isEmpty())
                val message = if (hasContent) null else error.message ?: "Home content could not be loaded."
                current.copy(isLoading = false, errorMessage = message, showEmptyState = !hasContent)
            }
        }
        return Unit
    }

}
