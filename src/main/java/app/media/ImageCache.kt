package app.media

import android.content.Context
import com.bumptech.glide.Glide

/** Warms Glide's caches with images about to show. */
object ImageCache {
    fun preload(context: Context, url: String) {
        Glide.with(context).load(url).preload()
    }
}
