/*
 * Serves as one click callback for a series detail screen, where the constructor's kind picks the
 * action: 0 opens an episode through the view model, 1 makes it the play target, and any other
 * value toasts a connecting message and passes a stream option on. A mismatched item type throws
 * at the cast.
 */
package app.series3

import androidx.lifecycle.lifecycleScope
import app.cache3.EpisodeEntity2
import app.model.EpisodeItem
import com.debridxtream.tv.R
import kotlinx.coroutines.launch

class EpisodeClickHandler(private val kind: Int, private val owner: SeriesDetailFragment) : Function1<Any?, Unit> {
    override fun invoke(p1: Any?) {
        when (kind) {
            0 -> {
                val ep = p1 as EpisodeEntity2
                owner.viewModel.onEpisodeClicked(ep)
            }
            1 -> {
                val ep = p1 as EpisodeEntity2
                owner.playbackHelper = ep
                owner.actionsController?.let { a ->
                    val label = String.format("S%02d · E%02d", ep.seasonNumber, ep.episodeNumber)
                    a.selectedId = ep.episodeId
                    a.binding.btnPlay.text = owner.getString(R.string.f_play_label, label)
                }
            }
            else -> {
                val option = p1 as EpisodeItem
                val connectingMsg = owner.getString(R.string.c_connecting)
                owner.showToast(connectingMsg)
                owner.viewModel.onOptionSelected(option)
            }
        }
    }
}
