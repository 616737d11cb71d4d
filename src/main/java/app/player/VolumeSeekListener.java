/*
 * Applies volume-slider changes to the music stream and switches the speaker icon between muted
 * and unmuted.
 */
package app.player;

import android.media.AudioManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.debridxtream.tv.R;

public final class VolumeSeekListener implements SeekBar.OnSeekBarChangeListener {
    public final AudioManager audioManager;
    public final ImageButton iconButton;

    public VolumeSeekListener(AudioManager audioManager, int maxVolume, ImageButton imageButton) {
        this.audioManager = audioManager;
        this.iconButton = imageButton;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only changes made by the user are applied, so programmatic setProgress calls do not set
        // the stream volume again.
        if (fromUser) {
            AudioManager audioManager = this.audioManager;
            // Stream 3 is AudioManager.STREAM_MUSIC and flag 1 is FLAG_SHOW_UI, so the system
            // volume panel appears. The progress value is used as the volume index as is.
            audioManager.setStreamVolume(3, progress, 1);
            ImageView imageView = this.iconButton;
            if (imageView != null) {
                // A progress of 0 shows the muted icon, and any other value shows the normal one.
                imageView.setImageResource(progress == 0 ? R.drawable.ic_player_volume_off : R.drawable.ic_player_volume);
            }
        }
    }

    /**
     * Left empty, because only onProgressChanged matters here.
     */
    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
