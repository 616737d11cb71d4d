package app.player

import android.content.Context
import app.cache2.ApiConfig
import com.renvalor.debridxtreamiptv.data.model.XtreamStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import repository.XtreamRepository
import result.ApiResult

/**
 * The live playlist of the player: the channels of the playing channel's category (for zapping)
 * and the channel search of the player's browser panel.
 */
class PlaybackUseCase(
    val repository: XtreamRepository,
    val cacheManager: ApiConfig,
    val context: Context,
    val scope: CoroutineScope,
) {
    /** The search panel: its query, the channels found and whether it shows. */
    data class SearchState(val query: String? = null, val channels: List<XtreamStream> = emptyList(), val isVisible: Boolean = false)

    val items = MutableStateFlow<List<XtreamStream>>(emptyList())
    val isLoading = MutableStateFlow(false)
    val error = MutableStateFlow<String?>(null)
    val filteredItems = MutableStateFlow<List<XtreamStream>>(emptyList())
    val state = MutableStateFlow(SearchState())

    /** The channels of [categoryId] ([known] when the caller has them already), the playing one ([streamId]) among them. */
    suspend fun loadPlaylist(categoryId: String, url: String, known: List<*>, streamId: String) {
        val given = known.filterIsInstance<XtreamStream>()
        if (given.isNotEmpty()) {
            items.value = given
            return
        }
        isLoading.value = true
        when (val result = repository.catalogCache.getStreamsByCategory(categoryId)) {
            is ApiResult.ResultSuccess<*> -> {
                @Suppress("UNCHECKED_CAST")
                items.value = result.value as List<XtreamStream>
                error.value = null
            }
            is ApiResult.Error -> error.value = result.cause.message
            else -> {}
        }
        isLoading.value = false
    }

    /** Every channel whose name holds [query] (none without a query). */
    suspend fun loadAllCategories(query: String?) {
        val found = if (query.isNullOrBlank()) emptyList() else repository.catalogCache.searchChannels(query)
        state.value = state.value.copy(query = query, channels = found)
        filteredItems.value = found
    }

    /** Narrows the channels found to those whose name holds [query]. */
    fun filterByQuery(query: String) {
        val found = state.value.channels.filter { it.name?.contains(query, ignoreCase = true) == true }
        state.value = state.value.copy(query = query)
        filteredItems.value = found
    }
}
