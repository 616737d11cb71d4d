/*
 * Two suspend helpers: one resolves an episode's resume position and, while its timestamp still
 * matches the state's latest request, stores it on the session and switches playback to the given
 * URL; the other reads one channel's programmes from the guide's EPG DAO.
 */
package app.player

import app.cache3.EpisodeEntity2
import app.guide2.GuideFragment
import app.media.EpgCache
import app.media.WarmEntry
import com.renvalor.debridxtreamiptv.data.local.entity.EpgEntity
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import repository.XtreamRepository

class EpgSuspendLambda {

    suspend fun resumeEpisode(
        state: PlayerScreenState,
        episode: EpisodeEntity2,
        timestamp: Long,
        url: String
    ) {
        // The position is computed before the staleness check, so a stale request still does the
        // lookup but drops its result.
        val resumePosition =
            PlayerScreenState.resolveResumePosition(state, episode)
        // Ignore results that belong to an outdated request.
        if (timestamp == state.requestSeq) {
            state.session.resumePosition = resumePosition
            val appContext = state.activity.requireAppContext()

            SeamlessSwitchController.switchToUrl(appContext, url)
        }
    }

    suspend fun loadPrograms(
        guide: GuideFragment,
        channelId: String,
        anchorMs: Long
    ): List<EpgEntity> {
        return try {
            val ids = listOf(channelId)
            val epgDao = guide.epgDao
            // Programmes within eight days from the anchor.
            return epgDao.getProgramsInRange(ids, anchorMs, anchorMs + 691200000L)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            // Any other failure yields an empty list, indistinguishable from a channel with no
            // programmes.
            emptyList()
        }
    }
}
