package app.player.tasks

import app.player.NextEpisodeController
import app.player.PlaybackOverlay
import app.player.PlayerHost
import com.renvalor.debridxtreamiptv.data.model.ContentType

/**
 * The player's repeating tasks, chosen by taskId (the app roles of the multi-role
 * PlayerTaskRunnable.kt, whose library copies stay in that file): 20 saves the progress every
 * 30 s, 23 checks for the next-episode prompt every second, 25 refreshes the transport overlay
 * every 500 ms. target must be of the type its branch casts it to.
 */
class PlayerTaskRunnable(@JvmField val target: Any, @JvmField val taskId: Int) : Runnable {

    override fun run() {
        when (taskId) {
            20 -> with(target as PlayerHost) {
                player?.let {
                    // Progress is saved only while playing and never for live TV; the 30 s repost
                    // continues either way.
                    if (it.isPlaying && streamItem.contentType != ContentType.LIVE_TV) progressSaver().save()
                }
                progressHandler.postDelayed(this@PlayerTaskRunnable, 30_000)
            }
            23 -> with(target as NextEpisodeController) { maybeShowNextEpisode(); handler.postDelayed(this@PlayerTaskRunnable, 1000) }
            25 -> with(target as PlaybackOverlay) { PlaybackOverlay.updateUi(this); uiHandler.postDelayed(this@PlayerTaskRunnable, 500) }
        }
    }
}
