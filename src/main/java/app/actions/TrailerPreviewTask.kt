package app.actions

import app.flow2.MovieDetailFragment
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions

/**
 * The v2 movie detail's trailer preview (role 1 of TaskRunner, moved): the YouTube thumbnail of
 * trailer [arg] shows as the backdrop.
 */
class TrailerPreviewTask(private val target: MovieDetailFragment, private val arg: String) : Runnable {
    override fun run() {
        val f = target
        val key = arg

        val binding = f._binding ?: return
        val ytUrl = "https://img.youtube.com/vi/$key/hqdefault.jpg"
        Glide.with(f)
            .load(ytUrl)
            .centerCrop()
            .transition(DrawableTransitionOptions.withCrossFade(500))
            .into(binding.ivBackdrop)

        // Set as soon as the load is issued, not when the image arrives.
        f.trailerLoaded = true
    }
}
