/*
 * Reshapes TMDB show and season details into the get_series_info response model: one info block
 * from the show, plus an episode map keyed by season number and a season list. Both are built from
 * the same filtered seasons, so they stay in step.
 */
package app.mapper

import app.tmdb.TMDBClient
import com.renvalor.debridxtreamiptv.data.debrid.model.TmdbSeasonDetails
import com.renvalor.debridxtreamiptv.data.debrid.model.TmdbTvShowDetails
import com.renvalor.debridxtreamiptv.data.model.XtreamEpisodeDetail
import com.renvalor.debridxtreamiptv.data.model.XtreamEpisodeInfo
import com.renvalor.debridxtreamiptv.data.model.XtreamSeasonInfo
import com.renvalor.debridxtreamiptv.data.model.XtreamSeriesDetailInfo
import com.renvalor.debridxtreamiptv.data.model.XtreamSeriesDetailResponse

/** TMDB shows in the shape of get_series_info, so a debrid series shows like an Xtream one. */
object SeriesMapper {
    /** [show] with its [seasons] (numbered from 1): the episodes are keyed by season number, their ids are TMDB's. */
    fun toSeriesDetail(show: TmdbTvShowDetails, seasons: List<TmdbSeasonDetails>): XtreamSeriesDetailResponse {
        // An image path becomes a full URL with TMDBClient.IMAGE_BASE in front; a null path stays
        // null, so a missing backdrop leaves the backdrop list empty through listOfNotNull.
        val image = { path: String? -> path?.let { TMDBClient.IMAGE_BASE + it } }
        val info = XtreamSeriesDetailInfo(show.name, show.id?.toString(), show.overview, null, null, null, null, null, null,
            image(show.posterPath), listOfNotNull(image(show.backdropPath)), null)
        // Seasons numbered 0, or with no number (read as 0), are dropped, so a season 0 appears in
        // neither the episode map nor the season list.
        val numbered = seasons.filter { (it.seasonNumber ?: 0) > 0 }
        // Runtimes in minutes become seconds: a 45-minute episode gives duration_secs 2700, and a
        // null runtime stays null. If two seasons share a number, associate keeps the last one's
        // episodes while the season list holds both.
        return XtreamSeriesDetailResponse(
            info,
            numbered.associate { season ->
                season.seasonNumber.toString() to season.episodes.orEmpty().map { e ->
                    XtreamEpisodeInfo(e.id?.toString(), e.episodeNumber, e.name, null, season.seasonNumber,
                        info = XtreamEpisodeDetail(duration_secs = e.runtime?.times(60), plot = e.overview,
                            movie_image = image(e.stillPath), releasedate = e.airDate))
                }
            },
            numbered.map { XtreamSeasonInfo(it.seasonNumber.toString(), it.name, null, null, null) },
        )
    }
}
