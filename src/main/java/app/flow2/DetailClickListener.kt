package app.flow2

import android.content.Intent
import android.view.View
import app.player.PlaybackHelper
import com.renvalor.debridxtreamiptv.data.model.ContentType
import com.renvalor.debridxtreamiptv.ui.trailer.TrailerActivity
import com.renvalor.debridxtreamiptv.ui.vod.MovieDetailActivity

/**
 * The v2 movie detail's buttons by [kind]: 0 back (pops the detail off the back stack), 1 play,
 * 2 trailer.
 */
class DetailClickListener(private val owner: MovieDetailFragment, private val kind: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            0 -> owner.parentFragmentManager.popBackStack()
            1 -> play()
            else -> owner.trailerUrl?.takeIf { it.isNotBlank() }?.let {
                owner.startActivity(TrailerActivity.createIntent(owner.requireContext(), it))
            }
        }
    }

    /**
     * An Xtream movie plays its stream (the direct source when the server gives one) from the
     * resume point; a debrid title opens the detail screen that lists its sources.
     */
    private fun play() {
        val context = owner.requireContext()
        val streamId = owner.streamId ?: return
        if (owner.isDebrid) {
            val tmdbId = owner.tmdbId?.toString() ?: return
            owner.startActivity(Intent(context, MovieDetailActivity::class.java)
                .putExtra("MOVIE_ID", tmdbId)
                .putExtra("MOVIE_NAME", owner.title)
                .putExtra("MOVIE_ICON", owner.posterUrl)
                .putExtra("MOVIE_CATEGORY_ID", "debrid"))
            return
        }
        val url = owner.directSource?.takeIf { it.isNotBlank() }
            ?: owner.xtreamRepository.buildStreamUrl(ContentType.MOVIE, streamId, owner.containerExt)
            ?: return
        owner.startActivity(PlaybackHelper.buildPlayerIntent(
            context = context,
            streamUrl = url,
            streamTitle = owner.title,
            startPosition = owner.resumePosition.takeIf { owner.hasResume },
            contentId = streamId,
            contentType = ContentType.MOVIE,
            posterUrl = owner.posterUrl,
            backdropUrl = owner.backdropUrl,
            tmdbId = owner.tmdbId?.toString(),
            imdbId = owner.imdbId,
        ))
    }
}
