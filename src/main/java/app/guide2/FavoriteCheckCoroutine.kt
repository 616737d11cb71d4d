/*
 * Maps findFavorite's true to true and false to null for favourite checks, and tells whether a
 * programme airs now.
 */
package app.guide2

import com.renvalor.debridxtreamiptv.data.local.entity.EpgEntity

internal suspend fun GuideFragment.favoriteCheck(streamId: String) =
    favoriteDao.findFavorite(streamId).takeIf { it }

/** Whether the programme airs now. */
val EpgEntity.isPlaying: Boolean
    get() = System.currentTimeMillis() in start until stop
