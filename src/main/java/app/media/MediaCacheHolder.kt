/*
 * Holds one lazily created, process-wide media3 SimpleCache, plus a helper that gives a view a
 * glow when it is focused. getMediaCache is synchronized, so concurrent first calls still build
 * only one cache, as SimpleCache allows one instance per directory.
 */
package app.media

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import java.io.File

object MediaCacheHolder {
    private var mediaCache: androidx.media3.datasource.cache.SimpleCache? = null

    @Synchronized
    fun getMediaCache(context: Context): androidx.media3.datasource.cache.SimpleCache {
        if (mediaCache == null) {
            val cacheDir = File(context.cacheDir, "media_cache")
            // NoOpCacheEvictor removes nothing, so cached media stays in media_cache until it is
            // deleted some other way.
            val evictor = androidx.media3.datasource.cache.NoOpCacheEvictor()
            val dbProvider = androidx.media3.database.StandaloneDatabaseProvider(
                context.applicationContext
            )
            mediaCache = androidx.media3.datasource.cache.SimpleCache(
                cacheDir,
                evictor,
                dbProvider
            )
        }
        return checkNotNull(mediaCache)
    }

    fun applyFocusHighlight(view: android.view.View?, color: Int = 0x5900F0FF.toInt()) {
        if (view == null) return

        val density = view.resources.displayMetrics.density
        val cornerRadiusPx = 4f * density
        // On a screen with density 2, the corner radius is 8 px and the blur radius is 24 px.
        val blurRadiusPx = 12f * density

        val drawable = android.graphics.drawable.StateListDrawable().apply {
            addState(
                intArrayOf(android.R.attr.state_focused),
                BlurRoundRectDrawable(cornerRadiusPx, blurRadiusPx, color)
            )
            // The wildcard state must come after the focused state, because StateListDrawable
            // picks the first state that matches.
            addState(
                android.util.StateSet.WILD_CARD,
                ColorDrawable(Color.TRANSPARENT)
            )
        }

        // A software layer is required for the blur mask to render. Setting the background
        // replaces any existing one.
        view.setLayerType(android.view.View.LAYER_TYPE_SOFTWARE, null)
        view.background = drawable
    }
}
