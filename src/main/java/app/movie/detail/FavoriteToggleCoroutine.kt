package app.movie.detail

import com.renvalor.debridxtreamiptv.data.local.entity.FavoriteEntity
import com.renvalor.debridxtreamiptv.ui.vod.MovieDetailActivity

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
                streamId = streamId,
                type = "vod",
                name = activity.movieName ?: "",
                iconUrl = activity.movieIcon,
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
