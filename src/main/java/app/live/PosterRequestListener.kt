/*
 * Hands b()'s drawable and this URL, with the loader's currentKey read when b() fires, to
 * onPosterReady; a() does nothing.
 */
package app.live

import android.graphics.drawable.Drawable

class PosterRequestListener(private val owner: PosterLoader, private val imageUrl: String) : w6.e_2<Drawable> {
    override fun a(e: g6.w_2?, model: Any?, target: x6.g_2<Drawable>) = Unit

    override fun b(dataSource: Int, resource: Drawable?, model: Any) {
        owner.onPosterReady(owner.currentKey, imageUrl, resource)
    }
}
