package app.player

import app.cache3.EpisodeEntity2

/**
 * One episode switch of [controller]: the episode's resume position is looked up and the episode
 * plays from it, unless a later switch ([seq] no longer the newest) has started meanwhile.
 */
class EpisodeSwitchJob(
    val controller: PlaybackController,
    val episode: EpisodeEntity2,
    val seq: Long,
    val url: String,
) {
    suspend fun run() {
        val resume = controller.resolveResumePosition(episode)
        if (seq != controller.requestSeq) return
        controller.session.resumePositionMs = resume
        controller.activity.playUrl(url, resume)
    }
}
