package app.movie.detail

import app.home.HomePhoneFragment
import app.phone.browse.PhoneBrowseFragment
import app.phone.browse.PhoneBrowseItem
import com.renvalor.debridxtreamiptv.data.local.entity.FavoriteEntity
import com.renvalor.debridxtreamiptv.data.model.ContentType
import com.renvalor.debridxtreamiptv.data.model.FeaturedItem
import com.renvalor.debridxtreamiptv.ui.vod.MovieDetailActivity
import repository.XtreamRepository

/**
 * The detail screen's favorite toggle: on add insert the activity's movie as a "vod" row (source,
 * title and poster from [MovieDetailActivity]'s fields) keyed by [streamId]; on remove delete it.
 */
internal suspend fun toggleMovieFavorite(activity: MovieDetailActivity, streamId: String, add: Boolean) {
    val favoriteDao = activity.favoriteDao
    if (add) {
        // A null movie name is stored as an empty title. The source is "debrid" or "xtream",
        // depending on isDebrid.
        favoriteDao.insertFavorite(
            FavoriteEntity(
                contentId = streamId,
                type = "vod",
                title = activity.movieName ?: "",
                posterUrl = activity.movieIcon,
                source = if (activity.isDebrid) {
                    "debrid"
                } else {
                    "xtream"
                },
            ),
        )
    } else {
        // Removal goes by stream id alone, so the row's type and source are not checked.
        favoriteDao.removeFavorite(streamId)
    }
}

/**
 * Phone browse favorite toggle: with [add] the item's id goes to the repository alone, otherwise the
 * item is passed on with its type, title and poster.
 */
internal suspend fun toggleBrowseFavorite(
    fragment: PhoneBrowseFragment,
    item: PhoneBrowseItem,
    add: Boolean,
) {
    val repo = fragment.browseRepository
    if (add) {
        repo.refreshFavorites(item.id)
    } else {
        // The type follows the fragment: "series" when it shows series, otherwise "vod".
        val type = if (fragment.isSeries()) "series" else "vod"
        XtreamRepository.startSyncJob(repo, item.id, type, item.title, item.posterUrl)
    }
}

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
