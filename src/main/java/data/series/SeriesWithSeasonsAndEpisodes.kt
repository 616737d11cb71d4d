package data.series

import com.renvalor.debridxtreamiptv.data.local.entity.SeriesEntity

/**
 * Series with all seasons and episodes
 */
data class SeriesWithSeasonsAndEpisodes(
	val series: SeriesEntity,
	val seasons: List<SeasonEntity>,
	val episodes: List<EpisodeEntity>
)
