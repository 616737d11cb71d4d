package app.player;

import androidx.media3.exoplayer.ExoPlayer;

/**
 * Timer body for AudioWedgeGuard. In mode 0 it samples the player position while the player wants
 * to play and is in state 3, which media3 uses for ready. Modes 1 and above both replay
 * session.streamUrl through playUrl, and skip it when the URL is null.
 */
public final class PlaybackPoller implements Runnable {
  public final int mode;
  public final AudioWedgeGuard owner;

  public PlaybackPoller(AudioWedgeGuard audioWedgeGuard, int i) {
    this.mode = i;
    this.owner = audioWedgeGuard;
  }

  @Override
  public final void run() {
    int i = this.mode;
    AudioWedgeGuard audioWedgeGuard = this.owner;
    switch (i) {
      case 0:
        ExoPlayer exoPlayer = audioWedgeGuard.activity.player;
        if (exoPlayer != null) {
          if (exoPlayer.getPlayWhenReady() && exoPlayer.getPlaybackState() == 3) {
            long n1 = exoPlayer.getCurrentPosition();
            long j = audioWedgeGuard.lastSeekMs;
            // A negative lastSeekMs marks that no sample has been taken. The first sample is
            // stored and the check reruns after 1500 ms.
            if (j < 0) {
              audioWedgeGuard.lastSeekMs = n1;
              audioWedgeGuard.mainHandler.postDelayed(audioWedgeGuard.delayedRunnable, 1500L);
              return;
            } else if (n1 - j < 250) {
              audioWedgeGuard.detectAudioWedge(exoPlayer, n1);
              return;
            } else {
              return;
            }
          }
          return;
        }
        return;
      case 1:
        String str = audioWedgeGuard.session.streamUrl;
        if (str != null) {
          audioWedgeGuard.activity.playUrl(str);
          return;
        }
        return;
      default:
        String str2 = audioWedgeGuard.session.streamUrl;
        if (str2 != null) {
          audioWedgeGuard.activity.playUrl(str2);
          return;
        }
        return;
    }
  }
}
