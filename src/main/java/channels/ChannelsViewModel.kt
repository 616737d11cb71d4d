package channels

import android.content.Context
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.cachedIn
import app.channel.ChannelPagingSource
import app.live.CategoryLoader
import app.live.CategorySelector
import app.live.ChannelFocusKey
import app.live.FullscreenLaunchKey
import app.live.LoadInitial
import app.live.PreviewStreamKey
import app.live.SearchChannelsKey
import app.live.FocusArea
import app.live.LiveUiState
import app.live.SavedStateRestorer
import app.live.SelectCategory
import app.live.StreamClicked
import com.renvalor.debridxtreamiptv.data.local.entity.CategoryEntity
import com.renvalor.debridxtreamiptv.data.local.entity.ChannelEntity
import com.renvalor.debridxtreamiptv.data.local.entity.EpgEntity
import com.renvalor.debridxtreamiptv.data.local.entity.FavoriteEntity
import com.renvalor.debridxtreamiptv.data.model.XtreamCategory
import com.renvalor.debridxtreamiptv.data.model.XtreamStream
import common.ClampUtil
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.debridxtream.tv.R
import repository.EpgRepository
import repository.XtreamRepository
import result.ApiResult

/**
 * The live TV screen's view model (the app also calls it LiveViewModel): the categories of the
 * last sync, the selected category's channels paged from the server, and the `live.*` focus and
 * playback keys kept in the saved state.
 */
class ChannelsViewModel(
    val repository: XtreamRepository,
    val context: Context,
    val savedStateHandle: SavedStateHandle,
    val ioDispatcher: CoroutineDispatcher,
) : ViewModel() {
    val defaultDispatcher: CoroutineDispatcher = Dispatchers.Default

    /** Writes a `live.*` key of the saved state: `save(value, key)`. */
    class SavedKeys(private val handle: SavedStateHandle) {
        fun save(value: Any?, key: String) = handle.set(key, value)
    }

    val preferences = SavedKeys(savedStateHandle)

    val mutableUiState = MutableStateFlow(
        SavedStateRestorer(this, FocusArea.CATEGORIES, false).invoke(
            LiveUiState(
                emptyList(), null, emptyList(), emptyMap(), true, false,
                null, null, false, null, null, null, null, null, null, null, null, null, FocusArea.CATEGORIES, false,
            ),
        ) as LiveUiState,
    )
    val uiState: StateFlow<LiveUiState> = mutableUiState.asStateFlow()

    /** The category whose channels [pagedChannels] pages. */
    val selectedCategory = MutableStateFlow<String?>(null)

    /** The typed channel search ([SearchChannelsKey]); blank lists the whole category. */
    val searchQuery = MutableStateFlow("")

    /** The selected category's channels (those matching the search), or the live favourites. */
    @OptIn(ExperimentalCoroutinesApi::class)
    val pagedChannels: Flow<PagingData<XtreamStream>> = combine(selectedCategory.filterNotNull(), searchQuery) { id, query -> id to query }
        .flatMapLatest { (id, query) ->
            if (id == FAVORITES) favoriteChannels()
            else Pager(PagingConfig(pageSize = 40)) { ChannelPagingSource(repository, id, query) }.flow
        }
        .cachedIn(viewModelScope)

    /** The phone screen's name for [pagedChannels]. */
    val channels: Flow<PagingData<XtreamStream>> get() = pagedChannels

    /** The stream ids of the live favourites. */
    val selectedIds: Flow<Set<String>> = repository.observeFavorites("live").map { rows -> rows.map { it.streamId }.toSet() }

    /** The live favourites as channels, newest first. */
    private fun favoriteChannels(): Flow<PagingData<XtreamStream>> = repository.observeFavorites("live").map { rows ->
        PagingData.from(favoriteStreams(rows))
    }

    /**
     * [rows] as the server lists their channels (number, guide id), in the favourites' category; a
     * channel the server no longer lists keeps the stored name and logo; what the parental filter
     * hides stays out.
     */
    private suspend fun favoriteStreams(rows: List<FavoriteEntity>): List<XtreamStream> {
        val listed = (repository.catalogCache.getStreamsByCategory(FAVORITES) as? ApiResult.ResultSuccess)?.value.orEmpty().associateBy { it.stream_id }
        return repository.withoutLockedAdult("live", rows) { it.streamId }.map { listed[it.streamId]?.copy(category_id = FAVORITES) ?: XtreamStream(null, it.name, "live", it.streamId, it.iconUrl, null, null, FAVORITES, null, null, null, null, null, null) }
    }

    /** Channels to open full screen, one per [StreamClicked]. */
    val navigationEvents = MutableSharedFlow<XtreamStream>(extraBufferCapacity = 1)

    /** A channel chosen to play: remembered as the last played one, then handed to the screen. */
    fun onAction(action: ClampUtil) {
        if (action !is StreamClicked) return
        remember(action.stream)
        navigationEvents.tryEmit(action.stream)
    }

    /** Keeps [stream] as the last played channel (the phone's resume card shows it). */
    private fun remember(stream: XtreamStream) {
        preferences.save(stream.stream_id, "live.lastPlayedChannelId")
        preferences.save(stream.name, "live.lastPlayedChannelName")
        preferences.save(stream.stream_icon, "live.lastPlayedChannelLogo")
        preferences.save(stream.epg_channel_id, "live.lastPlayedEpgChannelId")
        mutableUiState.value = uiState.value.copy(
            lastPlayedChannelId = stream.stream_id, lastPlayedChannelName = stream.name,
            lastPlayedChannelLogo = stream.stream_icon, lastPlayedEpgChannelId = stream.epg_channel_id,
        )
    }

    /** The live categories of the last sync, then the favourites' own category. */
    suspend fun liveCategories(): List<XtreamCategory> = repository.getLiveCategories().let { rows ->
        if (rows.isEmpty()) rows else rows + XtreamCategory(FAVORITES, context.getString(R.string.section_favorites), null)
    }

    /** The programme on air (from the epg table) by guide id, for the selected category's channels. */
    val nowPlaying = MutableStateFlow<Map<String, EpgEntity>>(emptyMap())

    /** True once the guide table was synced as the screen loaded: the rows' programmes are read again. */
    private val epgSynced = MutableStateFlow(false)

    init {
        viewModelScope.launch { CategoryLoader(this@ChannelsViewModel).loadCategories() }
        viewModelScope.launch {
            combine(selectedCategory.filterNotNull(), epgSynced) { id, _ -> id }
                .collectLatest { id -> nowPlaying.value = withContext(ioDispatcher) { loadNowPlaying(id) } }
        }
        // The guide table is synced when it is empty or old.
        viewModelScope.launch { epgSynced.value = repository.epgRepository.syncEpgIfStale(EpgRepository.STALE_AFTER_MS) }
    }

    private suspend fun loadNowPlaying(categoryId: String): Map<String, EpgEntity> {
        @Suppress("UNCHECKED_CAST")
        val rows = if (categoryId == FAVORITES) favoriteStreams(repository.observeFavorites("live").first()).map { it.epg_channel_id to it.stream_id.orEmpty() }
            else (repository.apiConfig.seriesStore.getChannels(categoryId, 0L) as List<ChannelEntity?>).filterNotNull().map { it.epgChannelId to it.streamId }
        val ids = rows.map { (epgId, streamId) -> epgId?.takeIf { id -> id.isNotBlank() } ?: streamId }
        return repository.epgDao.getCurrentPrograms(ids, System.currentTimeMillis()).associateBy { it.channelId }
    }

    /** The phone screen's name for [onEvent]. */
    fun send(event: ClampUtil) = onEvent(event)

    fun onEvent(event: ClampUtil) {
        when (event) {
            is SelectCategory -> viewModelScope.launch { CategorySelector(this@ChannelsViewModel, event.categoryId).selectCategory() }
            is SearchChannelsKey -> {
                searchQuery.value = event.query
                mutableUiState.value = uiState.value.copy(searchQuery = event.query, isSearching = event.query.isNotBlank())
            }
            is PreviewStreamKey -> remember(event.stream)
            is FullscreenLaunchKey -> remember(event.stream)
            is LoadInitial -> if (uiState.value.categories.isEmpty() && !uiState.value.isLoadingCategories) {
                viewModelScope.launch { CategoryLoader(this@ChannelsViewModel).loadCategories() }
            }
            is ChannelFocusKey -> {
                preferences.save(event.streamId, "live.lastFocusedChannelId")
                preferences.save(event.position, "live.lastFocusedChannelPosition")
                preferences.save(uiState.value.selectedCategoryId, "live.lastFocusedChannelCategoryId")
            }
        }
    }
}

/** The id of the live favourites' category. */
const val FAVORITES = "favorites"

/** Live categories of the last catalogue sync, in stored order. */
suspend fun XtreamRepository.getLiveCategories(): List<XtreamCategory> {
    val rows = apiConfig.episodeStore.getCategories("live", 0L)
    @Suppress("UNCHECKED_CAST")
    return (rows as List<CategoryEntity?>).filterNotNull().map { XtreamCategory(it.categoryId, it.categoryName, null) }
}

/** How many channels of [categoryId] and [type] the last sync stored (none for the favourites, which count themselves). */
suspend fun XtreamRepository.countByCategory(categoryId: String, type: String): Int? =
    if (categoryId == FAVORITES) null else apiConfig.seriesStore.countChannelsSince(categoryId, type, 0L) as Int?
