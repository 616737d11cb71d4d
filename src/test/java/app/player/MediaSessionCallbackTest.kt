/*
 * Checks that MediaSessionCallback maps media session commands onto an ExoPlayer. Play sets
 * playWhenReady, stop only pauses and keeps the item, and seeks are dropped while the item cannot
 * seek. Each test gets its own player, released after the test.
 */
package app.player

import android.content.Context
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer
import androidx.test.core.app.ApplicationProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MediaSessionCallbackTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val player = ExoPlayer.Builder(context).build()

    @After
    fun release() = player.release()

    @Test
    fun sessionCommandsDriveThePlayerAndStopOnlyPauses() {
        val holder = MediaSessionHolder(context)
        val callback = MediaSessionCallback(player)
        // The callback is registered on the holder's session with its handler, though the test
        // then calls the callback directly.
        holder.mediaSession.setCallback(callback, holder.handler)
        // The item is never loaded; the test only needs one in the playlist.
        player.setMediaItem(MediaItem.fromUri("http://127.0.0.1:9/movie/u/p/1.mp4"))
        callback.onPlay()
        assertTrue(player.playWhenReady)
        callback.onStop()
        assertFalse(player.playWhenReady)
        // Stop leaves the item in place, so a later play needs no new item.
        assertEquals(1, player.mediaItemCount)
        holder.mediaSession.release()
    }

    @Test
    fun seeksAreIgnoredWhileTheItemIsNotSeekable() {
        val callback = MediaSessionCallback(player)
        player.setMediaItem(MediaItem.fromUri("http://127.0.0.1:9/live/u/p/1.ts"))
        // The item has not been prepared, so it reports not seekable, and both the seek and the
        // fast-forward must leave the position at 0.
        assertFalse(player.isCurrentMediaItemSeekable)
        callback.onSeekTo(30_000L)
        callback.onFastForward()
        assertEquals(0L, player.currentPosition)
    }
}
