package app.player

import com.renvalor.debridxtreamiptv.data.local.entity.EpgEntity
import com.renvalor.debridxtreamiptv.data.model.XtreamCategory
import com.renvalor.debridxtreamiptv.data.model.XtreamStream
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withContext
import result.ApiResult
import repository.XtreamRepository

/**
 * The live screen's data: the zap list (the channels of the category the channel was opened from,
 * in the order the live TV screen listed them), the now/next EPG of the tuned channel, the guide's
 * programmes over its 3-hour window, and the channel browser's categories and channels, all from
 * the Xtream server. [guide], [epgLoader] and [channelLoader] are the names its users reach it by.
 */
class LivePlayerViewModel(
    val repository: XtreamRepository,
    val epg: EpgController,
    val zapState: ZapController,
    val scope: CoroutineScope,
    private val categoryId: String?,
    private val channelIds: List<String>?,
    private val session: PlaybackSession,
) {
    val guide get() = this
    val epgLoader get() = this
    val channelLoader get() = this

    /** The zap list's channels, for the guide and the drawers. */
    val channels: StateFlow<List<ZapChannel>> = MutableStateFlow(emptyList())
    var refreshJob: Job? = null

    /** The now/next EPG of the tuned channel (OsdUpdateCollector 0 binds it). */
    val nowState = MutableStateFlow(PlayerOverlayUiState())

    /** The guide's programmes by stream id (loadRange fills it). */
    val guideEpg = MutableStateFlow<Map<String, List<EpgEntity>>>(emptyMap())
    private val read: MutableSet<String> = ConcurrentHashMap.newKeySet()
    val channelSource: () -> List<ZapChannel>? = { zapState.state.value?.channels }

    private val _browserState = MutableStateFlow(BrowserUiState(false, emptyList(), emptyList(), null, false, false, null))
    val browserState: StateFlow<BrowserUiState> = _browserState
    var nowPlayingTitle: String? = null
    var nowPlayingUrl: String? = null

    /** Loads the zap list: the category's channels, in the listed order of [channelIds] when they match. */
    suspend fun loadChannels() {
        val category = categoryId ?: return
        val streams: List<XtreamStream> = categoryStreams(category)
        // An empty category leaves the existing zap state untouched.
        if (streams.isEmpty()) return

        val streamMap: LinkedHashMap<String?, XtreamStream> = LinkedHashMap()
        // A repeated stream_id keeps its first position but maps to the last stream with that id.
        streams.forEach { stream -> streamMap[stream.stream_id] = stream }

        // Favorites keep their own order; fall back to the whole category when none match
        val orderedStreams: List<XtreamStream> = channelIds
            ?.mapNotNull { favoriteId -> streamMap[favoriteId] }
            ?.takeIf { it.isNotEmpty() }
            ?: streams
        val zapChannels = buildZapChannels(orderedStreams)
        if (zapChannels.isEmpty()) return

        // When the current stream is not in the list, indexOfFirst gives -1 and zapping starts at
        // the first channel.
        val startIndex = zapChannels.indexOfFirst { it.streamId == session.streamId }.coerceAtLeast(0)
        val categoryLabel = categoryName(category)
        zapState.state.value = ZapState(category, categoryLabel, zapChannels, startIndex)
        zapState.selectChannel(session.epgChannelId, zapChannels[startIndex].streamId)
        (channels as MutableStateFlow).value = zapChannels
    }

    /** The surf drawer's category choice: its channels become the zap list. */
    suspend fun loadCategoryChannels(serverId: String, categoryId: String) {
        val zapChannels = buildZapChannels(categoryStreams(categoryId))
        if (zapChannels.isEmpty()) return
        zapState.state.value = ZapState(categoryId, categoryName(categoryId), zapChannels, zapChannels.indexOfFirst { it.streamId == session.streamId })
        (channels as MutableStateFlow).value = zapChannels
    }

    /** Every minute the tuned channel's now/next is read again, so the OSD follows the schedule. */
    suspend fun refreshPeriodically() {
        while (true) {
            refreshNowNext()
            delay(60_000L)
        }
    }

    /** The tuned channel's now/next from the server's short EPG. */
    suspend fun refreshNowNext() {
        nowState.value = epg.loadNowNext(session.epgChannelId, session.streamId, null)
    }

    /**
     * The guide's programmes for [channels] over [start, end): stored ones first, then the server's;
     * channels already read keep theirs, so a zap does not read the whole list again.
     */
    suspend fun loadRange(channels: List<*>, start: Long, end: Long) {
        val streams = channels.filterIsInstance<ZapChannel>().filter { read.add(it.streamId) }
        if (streams.isEmpty()) return
        val results = ConcurrentHashMap<String, List<EpgEntity>>()
        val missing = epg.loadCachedPrograms(streams, start, end, results)
        val lock = Mutex()
        for (channel in missing) EpgCacheLoader(lock, channel, results, epg, start, end).load()
        guideEpg.value = guideEpg.value + results
    }

    /** The programmes around now of the zap list's [channels], for the drawers' now lines and the guide. */
    suspend fun updateSearch(channels: List<*>) {
        val now = System.currentTimeMillis()
        loadRange(channels, now - 3_600_000L, now + 7_200_000L)
    }

    fun setNowPlaying(title: String?, url: String?) {
        nowPlayingTitle = title
        nowPlayingUrl = url
    }

    /** The channel browser follows the session: its category is the one it opens on. */
    fun syncSession(name: String?, url: String?, group: String?, logo: String?) {
        setNowPlaying(name, url)
        _browserState.value = _browserState.value.copy(selectedCategoryId = group)
    }

    /** Shows ([visible]) or hides the browser; a category id loads that category's channels. */
    fun updateBrowser(categoryId: String?, visible: Boolean) {
        _browserState.value = _browserState.value.copy(isVisible = visible)
        if (!visible) return
        if (_browserState.value.categories.isEmpty()) {
            _browserState.value = _browserState.value.copy(isLoading = true)
            scope.launch {
                val categories = liveCategories()
                _browserState.value = _browserState.value.copy(categories = categories, isLoading = false)
            }
        }
        categoryId?.let { selectCategory(it) }
    }

    /** The browser's category choice: its channels fill the grid. */
    fun selectCategory(categoryId: String) {
        _browserState.value = _browserState.value.copy(selectedCategoryId = categoryId, isLoadingChannels = true)
        scope.launch {
            val streams = categoryStreams(categoryId)
            if (_browserState.value.selectedCategoryId == categoryId) {
                _browserState.value = _browserState.value.copy(channels = streams, isLoadingChannels = false)
            }
        }
    }

    private suspend fun categoryStreams(categoryId: String): List<XtreamStream> = withContext(Dispatchers.IO) {
        (repository.catalogCache.getStreamsByCategory(categoryId) as? ApiResult.ResultSuccess)?.value.orEmpty()
    }

    /** The server's live categories (the categories drawer lists them), read once. */
    val categories = MutableStateFlow<List<XtreamCategory>>(emptyList())

    private suspend fun liveCategories(): List<XtreamCategory> = categories.value.ifEmpty {
        withContext(Dispatchers.IO) {
            val session = repository.sessionInfo
            runCatching { session.apiService?.getLiveCategories(session.username, session.password)?.body() }.getOrNull().orEmpty()
        }.also { categories.value = it }
    }

    private suspend fun categoryName(categoryId: String): String? =
        liveCategories().firstOrNull { it.category_id == categoryId }?.category_name

    private fun buildZapChannels(streams: List<XtreamStream>): List<ZapChannel> = streams.mapNotNull { stream ->
        val id = stream.stream_id ?: return@mapNotNull null
        val url = repository.buildStreamUrl(stream, "") ?: return@mapNotNull null
        ZapChannel(id, stream.name ?: id, stream.stream_icon, stream.epg_channel_id, url)
    }
}
