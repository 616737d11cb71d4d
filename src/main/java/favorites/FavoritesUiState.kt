/*
 * Screen state holding the shown favourites, a loading flag and an optional error.
 */
package favorites

import com.renvalor.debridxtreamiptv.data.local.entity.FavoriteEntity

data class FavoritesUiState(
    val favorites: List<FavoriteEntity>,
    val isLoading: Boolean,
    val error: String?
)
