package io.body

import app.live.PlayerHolder
import channels.FAVORITES
import com.renvalor.debridxtreamiptv.data.local.entity.FavoriteEntity
import com.renvalor.debridxtreamiptv.data.model.XtreamStream
import repository.XtreamRepository

/**
 * The classic live screen's favourites: the live favourite ids, toggling a channel, and the
 * favourites category's count.
 */
class ConcatState(val fragment: PlayerHolder, val repository: XtreamRepository) {
    val holder: PlayerHolder get() = fragment
    val favoriteIds = HashSet<String>()

    /** The channel list's adapter, whose rows show the favourite mark. */
    val castMember get() = fragment.channelsAdapter

    /** Adds [stream] to the live favourites, or removes it; true when it is one now. */
    suspend fun toggleFavorite(stream: XtreamStream): Boolean = toggleFavorite(repository, stream)

    /** The stored favourites changed: the ids, the favourites category's count and the rows follow. */
    fun onFavoritesChanged(favorites: List<FavoriteEntity>) {
        favoriteIds.clear()
        favorites.forEach { favoriteIds.add(it.streamId) }
        val state = fragment.viewModel.uiState.value
        fragment.viewModel.mutableUiState.value = state.copy(categoryChannelCounts = state.categoryChannelCounts + (FAVORITES to favorites.size))
        castMember.notifyItemRangeChanged(0, castMember.itemCount)
    }

    companion object {
        /** The live favourites' toggle, for the live list's long press and the player's star. */
        suspend fun toggleFavorite(repository: XtreamRepository, stream: XtreamStream): Boolean {
            val id = stream.stream_id ?: return false
            val favorite = repository.favoritesDao.findFavorite(id)
            if (favorite) repository.refreshFavorites(id) else repository.startSyncJob(id, "live", stream.name ?: "", stream.stream_icon)
            return !favorite
        }
    }
}
