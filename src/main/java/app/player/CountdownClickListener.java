/*
 * Handles the two buttons of the next-episode prompt: action 0 stops the countdown and starts the
 * next episode at once, and any other action dismisses the prompt.
 */
package app.player;

import android.os.CountDownTimer;
import android.view.View;

public final class CountdownClickListener implements View.OnClickListener {
    public final int action;
    public final NextEpisodeController manager;

    public CountdownClickListener(NextEpisodeController nextEpisodeController, int action) {
        this.action = action;
        this.manager = nextEpisodeController;
    }

    @Override
    public final void onClick(View view) {
        // Action 0 does the same steps as EpisodeCountdownTimer.onFinish, so pressing the button
        // and letting the timer run out lead to the same result.
        switch (this.action) {
            case 0:
                NextEpisodeController nextEpisodeController = this.manager;
                // The timer is cancelled first so that a tick still pending cannot update the
                // prompt or finish the countdown a second time.
                CountDownTimer countDownTimer = nextEpisodeController.countDownTimer;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                nextEpisodeController.hide(false);
                nextEpisodeController.playbackHost.owner.controller().playNextEpisode();
                return;
            default:
                this.manager.hide(true);
                return;
        }
    }
}
