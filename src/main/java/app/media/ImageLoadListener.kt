/*
 * Glide listener whose behaviour depends on mode. Mode 0 treats onResult as a Boolean callback
 * told whether the load worked. Mode 1 treats it as a drawable callback, called only on success.
 * Any other mode treats it as a label string for debug logging.
 */
package app.media

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

class ImageLoadListener(private val onResult: Any?, private val mode: Int = 0) : RequestListener<android.graphics.drawable.Drawable> {
    override fun onLoadFailed(
        exception: GlideException?,
        model: Any?,
        target: Target<android.graphics.drawable.Drawable>,
        isFirstResource: Boolean
    ): Boolean {
        when (mode) {
            // onResult must have the type the mode expects, or the cast fails here.
            0 -> (onResult as (Boolean) -> Unit)(false)
            1 -> {}
            else -> android.util.Log.e("GLIDE_DEBUG", "FAILED loading image: final=${onResult as String}, error=${exception?.javaClass?.simpleName ?: "UnknownException"}")
        }
        return false
    }
    
    override fun onResourceReady(
        resource: android.graphics.drawable.Drawable,
        model: Any,
        target: Target<android.graphics.drawable.Drawable>,
        dataSource: DataSource,
        isFirstResource: Boolean
    ): Boolean {
        when (mode) {
            0 -> (onResult as (Boolean) -> Unit)(true)
            1 -> (onResult as (android.graphics.drawable.Drawable) -> Unit)(resource)
            else -> android.util.Log.d("GLIDE_DEBUG", "SUCCESS loading image: final=${onResult as String}, source=$dataSource")
        }
        // Returning false lets Glide still deliver the drawable to its target as usual.
        return false
    }
}
