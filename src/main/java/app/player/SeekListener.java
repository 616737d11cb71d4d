package app.player;

import androidx.media3.exoplayer.ExoPlayer;
import android.view.View;
import androidx.media3.ui.TimeBar;

import com.renvalor.debridxtreamiptv.player.stabilized.VodSeekOverlay;

/**
 * Scrub listener for the overlay's time bar.
 */
public final class SeekListener implements TimeBar.OnScrubListener {
  public final PlaybackOverlay owner;

  public SeekListener(PlaybackOverlay playbackOverlay) {
    this.owner = playbackOverlay;
  }

  @Override
  public final void onScrubStart(TimeBar defaultTimeBar, long j) {
    PlaybackOverlay playbackOverlay = this.owner;
    playbackOverlay.seeking = true;
    playbackOverlay.setControlsFocused(true);
  }

  @Override
  public final void onScrubStop(TimeBar defaultTimeBar, long j, boolean z) {
    PlaybackOverlay playbackOverlay = this.owner;
    playbackOverlay.seeking = false;
    playbackOverlay.setControlsFocused(((View) defaultTimeBar).isFocused());
    ExoPlayer exoPlayer = playbackOverlay.activity.player;
    long s1 = exoPlayer != null ? exoPlayer.getDuration() : 0L;
    // When z is true, or the duration is not positive, the overlay progress stays as it was. The
    // duration reads as 0 when there is no player.
    if (!z && s1 > 0) {
      VodSeekOverlay vodSeekOverlay = playbackOverlay.seekOverlay;
      if (vodSeekOverlay != null) {
        // Fraction of the duration, e.g. 30 000 of 120 000 ms gives 0.25.
        vodSeekOverlay.setProgress(((float) j) / ((float) s1));
      }
    }
    PlaybackOverlay.updateUi(playbackOverlay);
  }

  @Override
  public final void onScrubMove(TimeBar defaultTimeBar, long j) {
    PlaybackOverlay playbackOverlay = this.owner;
    ExoPlayer exoPlayer = playbackOverlay.activity.player;
    long s1 = exoPlayer != null ? exoPlayer.getDuration() : 0L;
    // This guard avoids dividing by zero while no duration is known.
    if (s1 > 0) {
      VodSeekOverlay vodSeekOverlay = playbackOverlay.seekOverlay;
      if (vodSeekOverlay != null) {
        vodSeekOverlay.setProgress(((float) j) / ((float) s1));
      }
    }
    // The bubble time updates even when the duration is unknown.
    VodSeekOverlay vodSeekOverlay2 = playbackOverlay.seekOverlay;
    if (vodSeekOverlay2 != null) {
      vodSeekOverlay2.setBubbleText(PlaybackOverlay.formatTime(j));
    }
  }
}
