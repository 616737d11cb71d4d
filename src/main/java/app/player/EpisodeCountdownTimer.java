/*
 * Counts down to the next episode, ticking once per second. On each tick it writes the seconds
 * left into the controller's title text and fills the overlay's progress bar. When the countdown
 * ends it hides the prompt and asks the owner's controller to play the next episode.
 */
package app.player;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.debridxtream.tv.R;

public final class EpisodeCountdownTimer extends CountDownTimer {
    public final NextEpisodeController manager;
    public final long totalMillis;

    public EpisodeCountdownTimer(long millis, NextEpisodeController nextEpisodeController) {
        // The second argument is the tick interval, so onTick runs about once per second until
        // millis have passed.
        super(millis, 1000L);
        this.totalMillis = millis;
        this.manager = nextEpisodeController;
    }

    @Override
    public final void onFinish() {
        NextEpisodeController nextEpisodeController = this.manager;
        CountDownTimer countDownTimer = nextEpisodeController.countDownTimer;
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        nextEpisodeController.hide(false);
        nextEpisodeController.playbackHost.owner.controller().playNextEpisode();
    }

    @Override
    public final void onTick(long millisUntilFinished) {
        // Integer division truncates, so 4999 ms left shows as 4.
        int seconds = (int) (millisUntilFinished / 1000);
        NextEpisodeController nextEpisodeController = this.manager;
        TextView textView = nextEpisodeController.titleText;
        if (textView != null) {
            textView.setText(String.valueOf(seconds));
        }
        View overlayView = nextEpisodeController.overlayView;
        if (overlayView != null) {
            ProgressBar progressBar = (ProgressBar) overlayView.findViewById(R.id.progress_countdown);
            if (progressBar != null) {
                long total = this.totalMillis;
                // Shows the elapsed share as a percentage. For example, with a 10000 ms total and
                // 7000 ms left, (10000 - 7000) / 100.0 gives 30.
                progressBar.setProgress((int) ((total - millisUntilFinished) / (total / 100.0d)));
            }
        }
    }
}
