package app.player

import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.media3.exoplayer.ExoPlayer
import app.player.tasks.PlayerTaskRunnable
import com.renvalor.debridxtreamiptv.data.model.ContentType

/**
 * Handles a READY stall on stereo (≤ 2ch) audio: the first time it restarts
 * playback once with the 5.1 upmix escape, later it probes the audio path on
 * a daemon thread.
 */
class AudioWedgeGuard(
    @JvmField val activity: PlayerHost,
    @JvmField val session: PlaybackSession,
) {
    /** Set once the background audio probe has been started. */
    var upmixEngaged = false
    @JvmField val mainHandler = Handler(Looper.getMainLooper())
    val stallProbeState = SunTimes()
    /**
     * Starts at -1 rather than 0.
     */
    val audioState = IndexRef().apply { frameCount = -1 }
    val scheduledTask = PlayerTaskRunnable(this, 24)
    @JvmField val delayedRunnable = PlaybackPoller(this, 0)
    @JvmField var lastSeekMs = -1L

    fun requestParams() = PlayerHost.telemetryParams(activity, session.streamUrl, 10)

    fun logAudioEvent(channels: Int, event: String, positionMs: Long) {
        // Only the event parameters are built here; no log is emitted.
        activity.requireContext()
        requestParams() + mapOf(
            "positionMs" to positionMs,
            "audioChannels" to channels,
        )
    }

    /**
     * READY-stall check. Returns true when the selected audio format has at
     * most 2 channels and the stall has been handed off — either to the
     * one-shot escape or to the background probe (started once).
     */
    fun detectAudioWedge(player: ExoPlayer, positionMs: Long): Boolean {
        val format = player.audioFormat
        if (format != null) {
            val channels = format.channelCount
            // More than 2 channels, or no selected format, returns false so the caller handles the
            // stall some other way.
            if (channels <= 2) {
                // The flag is set before the restart, so every later stereo stall goes to the
                // probe path instead.
                if (!PlaybackHelper.probeSuppressed) {
                    PlaybackHelper.probeSuppressed = true
                    Log.w(
                        "PlayerActivity",
                        "READY-stall with ${channels}ch audio \u2014 engaging 5.1 upmix escape (wedged primary HDMI mixer suspected)",
                    )
                    logAudioEvent(channels, "audio_wedge_escape", positionMs)
                    releasePlayer(positionMs)
                    return true
                }
                // The probe starts at most once per guard; later stalls return true without
                // further work.
                if (upmixEngaged) return true
                upmixEngaged = true
                // Probe on a daemon thread; results come back on the main looper.
                val ctx = activity.requireContext()
                val probe = PlayerEpgTask(this, player, positionMs, channels)
                val appCtx = ctx.applicationContext
                val handler = Handler(Looper.getMainLooper())
                // As a daemon, the probe thread never keeps the process alive.
                Thread(TaskRunnable(appCtx, handler, probe, 0), "AudioWedgeProbe").apply { isDaemon = true }.start()
                return true
            }
        }
        return false
    }

    fun releasePlayer(retryPositionMs: Long) {
        // VOD only: remember where to resume.
        if (session.contentType != ContentType.LIVE_TV && retryPositionMs > 1000L) session.resumePositionMs = retryPositionMs
        val player = activity.player
        if (player != null) {
            player.release()
        }
        // The player field is cleared at once, while the follow-up task runs 250 ms later on
        // uiHandler.
        activity.player = null
        activity.uiHandler.postDelayed(PlaybackPoller(this, 2), 250L)
    }
}

/** The frozen-picture check's baseline (PlayerTaskRunnable 24): the rendered-frame count last seen and when it last changed. */
class IndexRef {
    @JvmField var frameCount = 0
    @JvmField var changedAt = 0L
}
