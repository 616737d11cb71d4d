package app.home

import com.renvalor.debridxtreamiptv.data.local.entity.FavoriteEntity
import com.renvalor.debridxtreamiptv.data.model.ContentType
import com.renvalor.debridxtreamiptv.data.model.FeaturedItem

// The phone home's featured-card favourite toggle, moved out of
// app/movie/detail/FavoriteToggleCoroutine.kt (a file of several screens' toggles); it waits on
// HomePhoneFragment.

/**
 * Featured-card favorite toggle: a current favorite is dropped by contentId, otherwise a row is
 * inserted from the item's fields.
 */
internal suspend fun toggleFeaturedFavorite(
    fragment: HomePhoneFragment,
    item: FeaturedItem,
    isFavorite: Boolean,
) {
    val fav = fragment.favoriteDao
    // isFavorite is the current state, so true means the row is removed.
    if (isFavorite) {
        fav.removeFavorite(item.contentId)
    } else {
        // A missing poster falls back to the backdrop. Any content type other than SERIES is
        // stored as "vod".
        fav.insertFavorite(
            FavoriteEntity(
                contentId = item.contentId,
                type = if (item.contentType == ContentType.SERIES) {
                    "series"
                } else {
                    "vod"
                },
                title = item.title,
                posterUrl = item.posterUrl ?: item.backdropUrl,
            ),
        )
    }
}
