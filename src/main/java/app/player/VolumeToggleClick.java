/*
 * Toggles the music stream between mute and a restore level on each click, then syncs the slider
 * and speaker icon to the new value.
 */
package app.player;

import android.media.AudioManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.debridxtream.tv.R;

public final class VolumeToggleClick implements View.OnClickListener {
    public final AudioManager audioManager;
    public final ImageButton iconButton;
    public final int maxVolume;
    public final SeekBar seekBar;

    public VolumeToggleClick(AudioManager audioManager, int maxVolume, SeekBar seekBar, ImageButton imageButton) {
        this.audioManager = audioManager;
        this.maxVolume = maxVolume;
        this.seekBar = seekBar;
        this.iconButton = imageButton;
    }

    @Override
    public final void onClick(View view) {
        AudioManager audioManager = this.audioManager;
        // Stream 3 is AudioManager.STREAM_MUSIC. The current level, not any stored state, decides
        // the direction of the toggle.
        int streamVolume = audioManager.getStreamVolume(3);
        int volume;
        // Muted: restore the stored level, capped at 7; otherwise mute
        if (streamVolume == 0) {
            // For example, a maxVolume of 15 restores 7, and a maxVolume of 5 restores 5.
            int storedVolume = this.maxVolume;
            volume = 7 <= storedVolume ? 7 : storedVolume;
        } else {
            volume = 0;
        }
        // Flag 1 is FLAG_SHOW_UI, which shows the system volume panel.
        audioManager.setStreamVolume(3, volume, 1);
        // Moving the slider here counts as a non-user change, so VolumeSeekListener does not set
        // the stream volume again.
        this.seekBar.setProgress(volume);
        this.iconButton.setImageResource(volume == 0 ? R.drawable.ic_player_volume_off : R.drawable.ic_player_volume);
    }
}
