/*
 * Checks three media helpers under Robolectric. The media cache is a single instance whose folder
 * under the app cache dir is held locked. The focus highlight swaps in a blur drawable only in the
 * focused state. The failed-load listener records non-blank URLs in the shared FailedUrls map.
 */
package app.media

import android.content.Context
import android.view.View
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MediaCacheHolderTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun oneMediaCacheUnderCacheDir() {
        val cache = MediaCacheHolder.getMediaCache(context)
        assertSame(cache, MediaCacheHolder.getMediaCache(context))
        // isCacheFolderLocked is true only while a SimpleCache instance holds that folder, so it
        // proves the holder opened one at cacheDir/media_cache.
        assertTrue(androidx.media3.datasource.cache.SimpleCache.isCacheFolderLocked(File(context.cacheDir, "media_cache")))
    }

    @Test
    fun focusHighlightGlowsOnlyWhenFocused() {
        val view = View(context)
        MediaCacheHolder.applyFocusHighlight(view)
        assertEquals(View.LAYER_TYPE_SOFTWARE, view.layerType)
        val background = view.background
        // The background picks its current drawable from the state set: the focused state gives
        // the BlurRoundRectDrawable, and an empty set gives something else.
        background.state = intArrayOf(android.R.attr.state_focused)
        assertTrue(background.current is BlurRoundRectDrawable)
        background.state = intArrayOf()
        assertTrue(background.current !is BlurRoundRectDrawable)
    }

    @Test
    fun failedImageUrlsAreRecordedButBlankOnesAreNot() {
        val recorder = FailedUrlRecorder()
        val target = object : com.bumptech.glide.request.target.CustomTarget<android.graphics.drawable.Drawable>() {
            override fun onResourceReady(resource: android.graphics.drawable.Drawable, transition: com.bumptech.glide.request.transition.Transition<in android.graphics.drawable.Drawable>?) {}
            override fun onLoadCleared(placeholder: android.graphics.drawable.Drawable?) {}
        }
        // The arguments are Glide's exception, the model (here the URL), the target and whether
        // this is the first resource. The whitespace-only model passed next must not be recorded.
        recorder.onLoadFailed(null, "http://127.0.0.1/logo.png", target, false)
        recorder.onLoadFailed(null, "  ", target, false)
        assertTrue(FailedUrls.failedUrls.containsKey("http://127.0.0.1/logo.png"))
        assertTrue(!FailedUrls.failedUrls.containsKey("  "))
    }
}
