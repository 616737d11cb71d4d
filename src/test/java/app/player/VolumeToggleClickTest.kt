/*
 * Drives VolumeToggleClick and VolumeSeekListener against Robolectric's AudioManager on the music
 * stream. The toggle mutes, then brings the volume back to at most seven, so from 10 it returns at
 * 7, and the seek bar follows each step. The seek listener writes progress to the stream only when
 * the change comes from the user.
 */
package app.player

import android.content.Context
import android.media.AudioManager
import android.widget.ImageButton
import android.widget.SeekBar
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VolumeToggleClickTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val audio = context.getSystemService(AudioManager::class.java)
    private val seekBar = SeekBar(context)
    private val button = ImageButton(context)

    @Test
    fun toggleMutesThenRestoresAtMostSeven() {
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 10, 0)
        val toggle = VolumeToggleClick(audio, 12, seekBar, button)
        toggle.onClick(button)
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC))
        assertEquals(0, seekBar.progress)
        toggle.onClick(button)
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC))
        assertEquals(7, seekBar.progress)
    }

    @Test
    fun sliderSetsVolumeOnlyWhenTheUserDrags() {
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 4, 0)
        val listener = VolumeSeekListener(audio, 15, button)
        // fromUser false, as when code moves the bar, must leave the stream at 4; only the call
        // with true applies progress 9.
        listener.onProgressChanged(seekBar, 9, false)
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC))
        listener.onProgressChanged(seekBar, 9, true)
        assertEquals(9, audio.getStreamVolume(AudioManager.STREAM_MUSIC))
    }
}
