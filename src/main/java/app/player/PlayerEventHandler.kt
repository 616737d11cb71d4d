/*
 * Receives player callbacks but reacts in only a few of them, each time casting owner to the type
 * its kind implies; the rest do nothing. The events callback pushes media-session state, the state
 * callback refreshes the player screen's controls, and the playing and error callbacks together
 * run the live preview's retry policy through LiveTvController.retryCount. If kind and owner type
 * do not match, the first reacting callback throws ClassCastException.
 */
package app.player

import app.live.LiveTvController
import app.live.RecoveryAction
import com.debridxtream.tv.R

// One listener shared by several owners; kind selects the owner:
// 0 player screen, 1 media session, 2 next-episode overlay, anything else live preview.
class PlayerEventHandler(
    val owner: Any,
    val kind: Int
) : w1.j0 {

    override fun A(value: w1.g0_2) {}

    override fun B(player: g2.b0_2, events: w1.i0_2) {
        when (this.kind) {
            0 -> return
            1 -> (this.owner as MediaSessionController).pushSessionState()
            else -> return
        }
    }

    override fun C(first: Int, second: Int) {}

    override fun D(reason: Int, first: w1.k0_2, second: w1.k0_2) {}

    override fun E(value: y1.c_2) {}

    override fun G(value: w1.v0_2) {}

    override fun H(playing: Boolean) {
        when (this.kind) {
            0, 1, 2 -> return
            else -> {
                if (playing) {
                    (this.owner as LiveTvController).retryCount = 0
                }
            }
        }
    }

    override fun a(value: w1.a1_2) {}

    override fun b(value: Int) {}

    override fun d(value: w1.a0_2) {}

    override fun e(value: Boolean) {}

    override fun f(value: w1.d_2) {}

    override fun h(value: Int, flag: Boolean) {}

    override fun i(value: Float) {}

    override fun j(value: w1.h0_2) {}

    override fun k(state: Int) {
        when (this.kind) {
            0 -> {
                (this.owner as PlayerScreen).controls.refresh()
            }
            1 -> return
            else -> return
        }
    }

    override fun l(value: Boolean) {}

    override fun m(value: w1.c0_2) {}

    override fun p(value: w1.y_2, reason: Int) {
        when (this.kind) {
            0, 1 -> return
            else -> return
        }
    }

    override fun q(value: Int) {}

    override fun r(error: w1.f0_2) {
        when (this.kind) {
            0 -> {
                (this.owner as PlayerScreen).javaClass
            }
            1, 2 -> return
            else -> {
                val controller = this.owner as LiveTvController
                val context = controller.context
                val retries = controller.retryCount
                // Audio errors skip retries. Otherwise, starting from 0: the first error retries
                // (count becomes 1), the second retries (count becomes 2), and the third finds 2
                // and gives up.
                val action = if (ErrorClassifier.isAudioError(error)) {
                    RecoveryAction.RELEASE_AUDIO_EXHAUSTED
                } else {
                    if (retries < 2) {
                        RecoveryAction.RETRY
                    } else {
                        RecoveryAction.RELEASE_FAILED
                    }
                }
                when (action.ordinal) {
                    0 -> {
                        controller.retryCount += 1
                        val player = controller.player
                        // If no player is set, the attempt is still counted but nothing is called.
                        player?.B1()
                    }
                    1 -> {
                        // Both failure branches release the player before showing their localized
                        // message.
                        controller.releasePlayer()
                        controller.showError(context.getString(R.string.live_preview_audio_unavailable))
                    }
                    2 -> {
                        controller.releasePlayer()
                        controller.showError(context.getString(R.string.live_preview_playback_failed))
                    }
                    else -> {
                        // Any ordinal outside 0 to 2 throws.
                        throw NoWhenBranchMatchedException()
                    }
                }
            }
        }
    }

    override fun t(value: Int) {}

    override fun u() {}

    override fun v(value: Boolean) {}

    override fun w(list: List<*>) {}

    override fun x(value: w1.x0_2) {}

    override fun y(value: Int, flag: Boolean) {}

    override fun z(error: w1.f0_2) {}
}
