/*
 * Finds the episode's watched-state row through the application's dependency component and hands
 * it, or a newly built one, to the repository with the requested flag. Any failure on the way,
 * including a failed cast, comes back as a failed Result instead of being thrown.
 */
package app.player

import android.content.Context
import app.cache3.EpisodeEntity2
import app.di.ApplicationComponent
import com.renvalor.debridxtreamiptv.MainApplication
import repository.WatchedStateRepository
import com.renvalor.debridxtreamiptv.data.local.entity.WatchedStateEntity

// Marks an episode watched or unwatched, creating its watched-state row when none exists yet.
class WatchedStateSyncJob(
    val owner: EpisodeBrowserAdapter,
    val context: Context?,
    val contentId: String,
    val item: EpisodeEntity2,
    val markWatched: Boolean,
) {
    suspend fun run(): Result<Unit> = runCatching {
        // One timestamp serves as both the new row's updatedAt and the nowMs sent to setWatched.
        val updatedAt = System.currentTimeMillis()
        // The given context's application context is preferred; if it and the adapter's are both
        // null, the job fails with the exception below.
        val resolvedContext = context?.applicationContext ?: owner.appContext
        val repository = resolvedContext
            ?.let { ((it as MainApplication).generatedComponent() as ApplicationComponent).watchedStateRepositoryProvider.get() as WatchedStateRepository }
            ?: throw IllegalStateException("Watched repository unavailable")
        val existing = repository.getWatchedState(contentId)
        // An existing row is passed on unchanged; a new row takes duration from item.duration when
        // positive, else durationSecs times 1000 ("1500" gives 1500000), else 0, and year from the
        // first four characters of releaseDate.
        val watchedState = existing ?: WatchedStateEntity(
            identityKey = contentId,
            contentType = "EPISODE",
            source = "debrid",
            durationMs = item.duration.takeIf { it > 0L } ?: item.durationSecs?.toLongOrNull()?.times(1000) ?: 0L,
            updatedAt = updatedAt,
            title = item.title,
            year = item.releaseDate?.take(4),
            seriesId = item.seriesId,
            seasonNumber = item.seasonNumber,
            episodeNumber = item.episodeNumber,
        )
        repository.setWatched(
            entry = watchedState,
            watched = markWatched,
            nowMs = updatedAt,
        )
        Unit
    }
}
