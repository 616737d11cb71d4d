package data.series

import com.renvalor.debridxtreamiptv.data.local.entity.SeriesEntity
import com.renvalor.debridxtreamiptv.data.local.entity.SeasonEntity
import com.renvalor.debridxtreamiptv.data.local.entity.EpisodeEntity

/**
 * Series with all seasons and episodes
 */
data class SeriesWithSeasonsAndEpisodes(
	val series: SeriesEntity,
	val seasons: List<SeasonEntity>,
	val episodes: List<EpisodeEntity>
)
