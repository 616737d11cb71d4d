package app.player;

import android.view.KeyEvent;
import android.view.View;

import com.debridxtream.tv.R;

/**
 * Deferred key handling for the overlay. With show false it only moves focus to the transport
 * control. With show true it focuses the progress bar and replays the key there.
 */
public final class ProgressKeyRunnable implements Runnable {
  public final KeyEvent keyEvent;
  public final Integer keyCode;
  public final PlaybackOverlay owner;
  public final boolean show;

  public ProgressKeyRunnable(
      boolean z, PlaybackOverlay playbackOverlay, KeyEvent keyEvent, Integer num) {
    this.show = z;
    this.owner = playbackOverlay;
    this.keyEvent = keyEvent;
    this.keyCode = num;
  }

  @Override
  public final void run() {
    boolean z = this.show;
    KeyEvent keyEvent = this.keyEvent;
    PlaybackOverlay playbackOverlay = this.owner;
    if (!z) {
      playbackOverlay.focusTransportControl();
      return;
    }
    View findViewById = playbackOverlay.activity.requireView().findViewById(R.id.exo_progress);
    if (findViewById != null) {
      findViewById.requestFocus();
    }
    // Forward the key press to the progress bar, followed by its release.
    if (keyEvent != null && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
      // Only a key-down is replayed. The synthetic up unboxes keyCode, so keyCode must be non-null
      // whenever keyEvent is a down.
      if (findViewById != null) {
        findViewById.dispatchKeyEvent(keyEvent);
      }
      if (findViewById != null) {
        findViewById.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, this.keyCode.intValue()));
      }
    }
  }
}
