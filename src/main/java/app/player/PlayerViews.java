/*
 * Holds a PlayerView together with the AudioTrackPicker that owns it, as a plain pair.
 */
package app.player;

import androidx.media3.ui.PlayerView;

public final class PlayerViews {
    public final AudioTrackPicker owner;
    public final PlayerView playerView;

    public PlayerViews(PlayerView playerView, AudioTrackPicker audioTrackPicker) {
        this.playerView = playerView;
        this.owner = audioTrackPicker;
    }
}
