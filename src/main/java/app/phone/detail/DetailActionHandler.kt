/*
 * Adapts one callback to a presenter action picked by a fixed kind code, casting the argument to
 * the type that kind expects, so a mismatched argument throws ClassCastException.
 */
package app.phone.detail

import app.episode.EpisodeItem

class DetailActionHandler(
    private val presenter: DetailFragment2,
    private val kind: Int,
) : Function1<Any?, Unit> {
    override fun invoke(p0: Any?) {
        when (kind) {
            KIND_INDEX -> {
                val id = p0 as Int
                presenter.viewModel.selectedIndex.value = id
            }
            KIND_OPTION -> {
                val txt = p0 as EpisodeItem
                presenter.viewModel.selectOption(txt)
            }
            KIND_EPISODE -> presenter.selectEpisode((p0 as EpisodeEntry).episodeId)
            else -> presenter.selectEpisode((p0 as EpisodeEntry).episodeId)
        }
    }

    companion object {
        const val KIND_OPTION = 0
        const val KIND_INDEX = 1
        const val KIND_EPISODE = 2
    }
}
