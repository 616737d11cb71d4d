/*
 * Drives episode changes for a player screen from a shared PlaybackSession and the host activity's
 * coordinator. playEpisode rewrites the session for the chosen episode, updates the title, hides
 * the controls and then launches an EpisodeSwitchJob tagged with a fresh request number.
 * playNextEpisode works out the next season and episode and asks the coordinator to open it.
 * resolveResumePosition and resolveTitle read the watched-state store and the session to give a
 * start offset and a displayable title.
 */
package app.player

import app.cache3.EpisodeEntity2
import app.database.files.PlaybackUrlBuilder
import androidx.lifecycle.lifecycleScope
import app.db.iptv.TextFormatter
import kotlinx.coroutines.launch
import com.renvalor.debridxtreamiptv.data.model.ContentType

class PlaybackController(
    val activity: PlayerHost,
    val session: PlaybackSession,
) {
    /**
     * Incremented before each EpisodeSwitchJob launch, and that job receives the new value, so
     * successive switches carry increasing numbers.
     */
    var requestSeq: Long = 0

    /** The session's content, as the episode buttons read it. */
    val content: PlaybackSession get() = session

    /** The poster the episode panel shows for episodes without a thumbnail. */
    fun currentEpisode(): String? = session.posterUrl

    /**
     * Returns 0 when the episode id is blank, when no record is stored, or when the episode is
     * marked watched, so such episodes start from the beginning. Otherwise it returns the stored
     * progress, with zero or negative progress also mapped to 0.
     */
    suspend fun resolveResumePosition(episode: EpisodeEntity2): Long {
        val targetEpisodeId = episode.episodeId.takeIf { it.isNotBlank() } ?: return 0L
        val watchKey = PlaybackUrlBuilder.buildWatchKey(
            episode.seasonNumber,
            targetEpisodeId,
            activity.launchIntent().getStringExtra("EXTRA_SERIES_ID"),
            null,
            episode.episodeNumber,
        )
        val record = activity.watchedStateRepository.getWatchedState(watchKey) ?: return 0L
        if (record.isWatched) {
            return 0L
        }
        return record.progressMs.takeIf { it > 0L } ?: 0L
    }

    fun resolveTitle(): String? {
        // A title that is blank or the literal text "null" in any case counts as missing, so the
        // fallback title, checked the same way, is tried next.
        val current = session.title?.takeUnless { it.isBlank() || it.equals("null", ignoreCase = true) }
        if (current != null) {
            return current
        }
        return session.fallbackTitle?.takeUnless { it.isBlank() || it.equals("null", ignoreCase = true) }
    }

    fun playNextEpisode() {
        val pActivity = activity
        pActivity.controlsOverlay?.hide(false)
        pActivity.episodeOverlay().hide()

        // For non-debrid sources and non-episode content, the coordinator alone decides what plays
        // next.
        if (session.source != PlaybackSource.DEBRID || session.contentType != ContentType.EPISODE) {
            activity.coordinator().nextEpisode()
            return
        }

        val currentSeason = session.seasonNumber ?: -1
        val currentEpisode = session.episodeNumber ?: -1
        val seriesId = activity.seriesId().takeIf { it.isNotBlank() }
        if (seriesId == null || currentSeason == -1 || currentEpisode == -1) {
            pActivity.showMessage("Next episode data missing")
            return
        }

        val coordinator = activity.coordinator()
        val nextSeason: Int
        val nextEpisode: Int

        // The coordinator's next episode is only taken when it does not lead back in the series.
        val enrichedNext = coordinator.nextEpisode()
        if (enrichedNext != null) {
            // At S2E5, a coordinator result of S3E1 gives S3E1 and S2E7 gives S2E7, while S2E3 or
            // S1E9 both give S2E6.
            nextSeason = enrichedNext.seasonNumber.takeIf { it >= currentSeason } ?: currentSeason
            nextEpisode = if (enrichedNext.seasonNumber > currentSeason) {
                enrichedNext.episodeNumber
            } else if (enrichedNext.seasonNumber == currentSeason && enrichedNext.episodeNumber > currentEpisode) {
                enrichedNext.episodeNumber
            } else {
                currentEpisode + 1
            }
        } else {
            nextSeason = currentSeason
            nextEpisode = currentEpisode + 1
        }
        coordinator.openEpisode(
            seriesId,
            nextSeason,
            nextEpisode,
            session.debridKey,
            session.iptvId ?: session.fallbackIptvId,
            activity.iptvName(),
        )
    }

    fun playEpisode(episode: EpisodeEntity2) {
        val host = activity
        val url = host.coordinator().streamUrls.getStreamUrl(episode.episodeId, episode.containerExtension)
        session.episodeId = episode.episodeId
        session.streamUrl = url
        session.episodeNumber = episode.episodeNumber
        session.episodeTitle = episode.title
        val title = episode.title ?: TextFormatter.prefixed(episode.episodeNumber, "Episode ")
        session.displayTitle = title
        host.updateTitle(title)
        // Sets the toolbar title and announces it as the accessibility pane title.
        host.toolbarActionBar()?.let { actionBar ->
            actionBar.title = title
        }
        // Marks the new episode as not yet finished before its switch starts.
        session.completed = false
        host.controlsOverlay?.hide(false)
        host.controlsOverlay?.keepVisible = false
        host.controlsOverlay?.hide(false)

        val seq = ++requestSeq

        // The job runs on the host's lifecycle scope, so it is cancelled when that lifecycle is
        // destroyed.
        host.lifecycleScope.launch { EpisodeSwitchJob(this@PlaybackController, episode, seq, url).run() }
    }
}
