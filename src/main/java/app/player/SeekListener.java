/*
 * Connects a media3 TimeBar's scrubbing to PlaybackOverlay. Start marks the overlay as seeking and
 * focuses the controls. Move shows the position as a fraction of the duration and as bubble text.
 * Stop clears seeking, applies the final fraction unless cancelled, and refreshes the UI. Example:
 * position 30000 in a duration of 120000 gives progress 0.25.
 */
package app.player;

import androidx.media3.exoplayer.ExoPlayer;
import android.view.View;
import androidx.media3.ui.TimeBar;

import com.renvalor.debridxtreamiptv.player.stabilized.VodSeekOverlay;

public final class SeekListener implements TimeBar.OnScrubListener {
  public final PlaybackOverlay owner;

  public SeekListener(PlaybackOverlay playbackOverlay) {
    this.owner = playbackOverlay;
  }

  @Override
  public final void onScrubStart(TimeBar defaultTimeBar, long position) {
    PlaybackOverlay playbackOverlay = this.owner;
    // seeking stays true until onScrubStop, so other overlay code can tell a drag is in progress.
    playbackOverlay.seeking = true;
    playbackOverlay.setControlsFocused(true);
  }

  @Override
  public final void onScrubStop(TimeBar defaultTimeBar, long position, boolean canceled) {
    PlaybackOverlay playbackOverlay = this.owner;
    playbackOverlay.seeking = false;
    // The cast requires the TimeBar to be a View; controls stay focused only if the bar kept focus
    // after the drag.
    playbackOverlay.setControlsFocused(((View) defaultTimeBar).isFocused());
    ExoPlayer exoPlayer = playbackOverlay.activity.player;
    // getDuration is negative while the duration is unknown, which the check below filters out
    // together with the missing-player 0.
    long duration = exoPlayer != null ? exoPlayer.getDuration() : 0L;
    // When the scrub was canceled, or the duration is not positive, the overlay progress stays as
    // it was. The duration reads as 0 when there is no player.
    if (!canceled && duration > 0) {
      VodSeekOverlay vodSeekOverlay = playbackOverlay.seekOverlay;
      if (vodSeekOverlay != null) {
        vodSeekOverlay.setProgress(((float) position) / ((float) duration));
      }
    }
    PlaybackOverlay.updateUi(playbackOverlay);
  }

  @Override
  public final void onScrubMove(TimeBar defaultTimeBar, long position) {
    PlaybackOverlay playbackOverlay = this.owner;
    ExoPlayer exoPlayer = playbackOverlay.activity.player;
    long duration = exoPlayer != null ? exoPlayer.getDuration() : 0L;
    // Requiring a positive duration avoids dividing by zero or by the unknown-duration value.
    if (duration > 0) {
      VodSeekOverlay vodSeekOverlay = playbackOverlay.seekOverlay;
      if (vodSeekOverlay != null) {
        vodSeekOverlay.setProgress(((float) position) / ((float) duration));
      }
    }
    // The bubble text updates even when the duration is unknown, because it depends only on
    // position.
    VodSeekOverlay vodSeekOverlay2 = playbackOverlay.seekOverlay;
    if (vodSeekOverlay2 != null) {
      vodSeekOverlay2.setBubbleText(PlaybackOverlay.formatTime(position));
    }
  }
}
