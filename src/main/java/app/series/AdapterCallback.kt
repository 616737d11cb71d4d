package app.series

import com.renvalor.debridxtreamiptv.ui.series.SeriesDetailActivity

/**
 * The season and episode lists' callbacks into [DetailController]: 0 a season chosen, 1 a season
 * focused (chooses it too, as on a TV the focused season is the one shown), 2 an episode clicked
 * (plays it), 3 an episode focused (becomes the selected one for the play button).
 */
class AdapterCallback(private val controller: DetailController, private val kind: Int) : (Any) -> Unit {
    override fun invoke(item: Any) {
        when (kind) {
            0, 1 -> {
                val season = (item as SeasonUiModel).key
                if (kind == 1 && season == controller.selectedSeason) return
                controller.selectedSeason = season
                (controller.seasonAdapter as ContentListAdapter).selectedId = season
                controller.loadEpisodesForSeason(season)
                controller.updateSeasonButton()
            }
            2 -> (controller.activity as SeriesDetailActivity).seriesDebridPlayback.playEpisode(item as EpisodeItem)
            else -> {
                val episode = item as EpisodeItem
                controller.selectedEpisode = episode
                (controller.episodeAdapter as EpisodeAdapter).selectedId = episode.id
                controller.updatePlayButton()
            }
        }
    }
}
