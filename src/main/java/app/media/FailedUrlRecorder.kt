/*
 * Glide listener that records the time of each failed load in FailedUrls.failedUrls, keyed by the
 * model's string form. A null or blank model is not recorded.
 */
package app.media

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

class FailedUrlRecorder : RequestListener<android.graphics.drawable.Drawable> {
    override fun onLoadFailed(
        exception: GlideException?,
        model: Any?,
        target: Target<android.graphics.drawable.Drawable>,
        isFirstResource: Boolean
    ): Boolean {
        model?.toString()?.takeUnless { it.isBlank() }?.let { url ->
            FailedUrls.failedUrls[url] = System.currentTimeMillis()
        }
        // Returning false lets Glide carry on with its normal failure handling, such as showing an
        // error drawable.
        return false
    }
    override fun onResourceReady(
        resource: android.graphics.drawable.Drawable,
        model: Any,
        target: Target<android.graphics.drawable.Drawable>,
        dataSource: DataSource,
        isFirstResource: Boolean
    ): Boolean = false
}
