package app.media

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import java.io.File

object MediaCacheHolder {
    private var mediaCache: d2.u_2? = null

    /**
     * Synchronized so concurrent first calls build only one cache instance.
     */
    @Synchronized
    fun getMediaCache(context: Context): d2.u_2 {
        if (mediaCache == null) {
            val cacheDir = File(context.cacheDir, "media_cache")
            val evictor = d2.r_2()
            // The application context is passed, so the cache does not hold the caller's context.
            val dbProvider = b2.b_2(
                context.applicationContext,
                "exoplayer_internal.db",
                null,
                1
            )
            mediaCache = d2.u_2(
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
        // Example: at density 2 this gives 8 px corners and a 24 px blur.
        val cornerRadiusPx = 4f * density
        val blurRadiusPx = 12f * density

        // The glow shows only in the focused state; every other state is transparent.
        val drawable = android.graphics.drawable.StateListDrawable().apply {
            addState(
                intArrayOf(android.R.attr.state_focused),
                BlurRoundRectDrawable(cornerRadiusPx, blurRadiusPx, color)
            )
            addState(
                android.util.StateSet.WILD_CARD,
                ColorDrawable(Color.TRANSPARENT)
            )
        }

        // BlurMaskFilter is not applied under hardware acceleration, so the view needs a software
        // layer.
        view.setLayerType(android.view.View.LAYER_TYPE_SOFTWARE, null)
        view.background = drawable
    }
}
