package app.player

import android.content.Context
import android.os.Handler

/**
 * The audio-wedge probe's tasks: the app roles of the multi-role TaskRunnable.kt (opcode 0) and
 * DispatchRunnable.java (mode 0), whose other roles are library copies and stay in those files.
 * Opcode 0 runs on AudioWedgeGuard's probe thread: it asks whether the primary audio route plays
 * and posts the answer to the main looper, where mode 0 hands it to the guard's PlayerEpgTask.
 */
class TaskRunnable(
    @JvmField val first: Any?,
    @JvmField val second: Any?,
    @JvmField val third: Any?,
    @JvmField val opcode: Int,
) : Runnable {
    override fun run() {
        when (opcode) {
            0 -> {
                val context = first as Context
                val timelineHandler = second as Handler
                val timeline = third as PlayerEpgTask
                // useSmmf is true only when neither check is true. Because of short-circuiting,
                // the probe is skipped when the setting is enabled.
                val useSmmf = !(PlaybackHelper.isAudioWedgeEscapeEnabled(context) || PlaybackHelper.probeAudioWedge())
                timelineHandler.post(DispatchRunnable(timeline, useSmmf, 0))
            }
        }
    }
}

/** Carries the probe's answer (true: the primary route plays again) to its target on the main looper. */
class DispatchRunnable(@JvmField val target: Any, @JvmField val flag: Boolean, @JvmField val mode: Int) : Runnable {
    override fun run() {
        when (mode) {
            0 -> (target as PlayerEpgTask).invoke(flag)
        }
    }
}
