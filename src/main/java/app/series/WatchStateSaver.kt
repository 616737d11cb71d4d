/*
 * Records an episode as watched or unwatched through the series repository. It reuses the row
 * returned for contentId, or builds a new watched-state entity from the episode and the hosting
 * activity's intent extras when none comes back. Any exception is caught by runCatching and
 * returned as a failed Result rather than thrown.
 */
package app.series

import android.content.Context
import com.renvalor.debridxtreamiptv.data.local.entity.WatchedStateEntity

class WatchStateSaver(
    private val provider: PlaybackHelper,
    private val contentId: String,       // series episode id
    private val episodeInfo: EpisodeItem,
    private val context: Context,
    private val watched: Boolean
) {

    suspend fun save(): Result<Unit> {
        return kotlin.runCatching {
            val now = System.currentTimeMillis()
            val seriesRepository = PlaybackHelper.repositoryOf(provider)

            // existing row, if any
            val row = seriesRepository.deleteByIdentityKey(contentId) ?: run {
                // Only the first four characters of the release-date extra are kept, so
                // "2019-03-01" becomes "2019"; a missing activity or extra leaves it null.
                val releaseInitialDate =
                    PlaybackHelper.findActivity(context)
                        ?.intent
                        ?.getStringExtra("SERIES_RELEASE_DATE")
                        ?.take(4)

                val seriesId =
                    PlaybackHelper.findActivity(context)
                        ?.intent
                        ?.getStringExtra("SERIES_ID")

                val seasonId = PlaybackHelper.seasonIdOf(context)

                // Runtime is stored in milliseconds: 42 minutes gives 2,520,000, and a null
                // runtime gives 0.
                WatchedStateEntity(
                    contentId = contentId,
                    contentType = "EPISODE",
                    providerType = "debrid",

                    createdAtMs = now,
                    valueMsOrPercentMs = (episodeInfo.runtimeMinutes ?: 0) * 60_000L,

                    title = episodeInfo.title,
                    seriesInitialReleaseDate = releaseInitialDate,
                    seriesId = seriesId,
                    seasonId = seasonId,
                    seasonNumber = episodeInfo.number,
                )
            }

            // always write desired final state
            seriesRepository.setWatched(
                state = row,
                watched = watched,
                nowMs = now
            )
        }
    }
}
