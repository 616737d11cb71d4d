package app.preview

import android.os.Handler
import android.view.View
import app.guide.ActionRunnable
import app.ui.binding.GuideBinding

/**
 * Moves the guide's preview between its tile and the full screen: the full-screen container
 * (pivot at its top left) is scaled onto the tile's bounds, from where the guide grows it.
 * [readyCheck] tells whether the views are still there.
 */
class PreviewTransition(val binding: GuideBinding, val handler: Handler, val readyCheck: () -> Any?) {
    val target: GuideBinding get() = binding

    /**
     * Puts the container on the tile. While [idle] holds the preview shows through; otherwise the
     * cover hides it until the container has grown.
     */
    fun prepare(idle: () -> Any?) {
        val container = binding.fullscreenContainer
        val bounds = targetBounds()
        container.pivotX = 0f
        container.pivotY = 0f
        if (binding.root.width > 0 && binding.root.height > 0) {
            container.scaleX = bounds[2] / binding.root.width
            container.scaleY = bounds[3] / binding.root.height
        }
        container.translationX = bounds[0]
        container.translationY = bounds[1]
        container.visibility = View.VISIBLE
        binding.fullscreenCover.alpha = 1f
        binding.fullscreenCover.visibility = View.VISIBLE
        handler.post(ActionRunnable(0, this, idle))
    }

    /** The guide is idle again: the cover goes and the preview shows. */
    fun proceed(idle: () -> Any?) {
        binding.fullscreenCover.visibility = View.GONE
    }

    /** The tile's left, top, width and height inside the root. */
    fun targetBounds(): FloatArray {
        val tile = IntArray(2).also { binding.previewTile.getLocationInWindow(it) }
        val root = IntArray(2).also { binding.root.getLocationInWindow(it) }
        return floatArrayOf(
            (tile[0] - root[0]).toFloat(), (tile[1] - root[1]).toFloat(),
            binding.previewTile.width.toFloat(), binding.previewTile.height.toFloat(),
        )
    }
}
