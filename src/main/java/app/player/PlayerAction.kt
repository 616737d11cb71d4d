/*
 * Handles two callbacks from the live player screen by kind code. Kind 0 selects a channel
 * category by id. Any other kind receives an optional captured frame bitmap and closes the screen.
 * When seamless switching is on and a player exists, the player is detached from its listeners,
 * handler, tracker and view. It is then handed to PlayerHandoff with the stream URL, stream id and
 * frame, and screen.player is cleared before closePlayer runs.
 */
package app.player

import android.graphics.Bitmap

class PlayerAction(private val screen: LivePlayerScreen, private val kind: Int) : Function1<Any?, Unit> {
    public override fun invoke(p1: Any?): Unit {
        when (kind) {
            0 -> {
                val categoryId = p1 as String
                screen.viewModel.channelLoader.selectCategory(categoryId)
            }
            else -> {
                val bitmap = p1 as Bitmap?
                if (!screen.isFinishingState && !screen.isDestroyedState) {
                    if (screen.seamlessSwitchEnabled) {
                        val player = screen.player
                        if (player != null) {
                            val frameListener = screen.frameListener
                            if (frameListener != null) {
                                player.removeListener(frameListener)
                            }
                            screen.frameListener = null
                            val analyticsListener = screen.analyticsListener
                            if (analyticsListener != null) {
                                player.removeAnalyticsListener(analyticsListener)
                            }
                            screen.analyticsListener = null
                            screen.stopUiUpdates()
                            // Clearing every pending uiHandler message drops queued tasks that
                            // would otherwise run against a player the screen no longer holds.
                            screen.uiHandler.removeCallbacksAndMessages(null)
                            screen.progressTracker.stop()
                            screen.playerView().player = null
                            screen.player = null
                            val session = screen.session
                            // hand the running player over together with the last frame
                            PlayerHandoff.hold(player, session.streamUrl, session.streamId, bitmap)
                            screen.buildParams()
                        }
                    }
                    screen.closePlayer("unspecified")
                    screen.finishScreen()
                    // Passing 0 for both animations makes the screen close without a transition.
                    screen.requireActivity().overridePendingTransition(0, 0)
                }
            }
        }
    }
}
