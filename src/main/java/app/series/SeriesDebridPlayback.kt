package app.series

import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import app.player.PlaybackHelper
import app.player.PlaybackSource
import app.filter.SourceFilterState
import app.sources.Error
import app.sources.PlaybackResolver
import app.sources.SourceResult
import app.sources.UnifiedSourceProvider
import com.debridxtream.tv.R
import com.renvalor.debridxtreamiptv.data.model.ContentType
import com.renvalor.debridxtreamiptv.ui.series.SeriesDetailActivity
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import repository.Stream

/**
 * Playing an episode of the series detail screen (the activity's `seriesDebridPlayback`): an Xtream
 * series plays the episode's stream; a debrid series lists the episode's sources in the sources sheet
 * (SourceLoader) and plays the chosen one once the debrid services resolve it (DebridEpisodeLaunch).
 */
class SeriesDebridPlayback(
    val activity: SeriesDetailActivity,
    provider: UnifiedSourceProvider,
    private val resolver: PlaybackResolver,
) {
    val owner: SeriesDetailActivity get() = activity
    val selectedStreamId = MutableStateFlow<String?>(null)
    val results = SourceResults(activity, provider)
    val links = EpisodeLinks()

    /** The source chosen per episode id. */
    private val chosen = HashMap<String, Stream>()

    /** What an episode was played from before: its resolved links and its chosen source. */
    inner class EpisodeLinks {
        /** The links resolved for each episode this session (episode id to links). */
        val cachedLinks = HashMap<String, List<String>>()

        fun pickCachedLink(episode: EpisodeItem, cached: List<String>): String? = cached.firstOrNull()

        /** The source chosen for [episode] before, to resolve again; null when there is none. */
        fun buildLookup(episode: EpisodeItem): Stream? = chosen[episode.id]

        /** Opens the sources sheet of [episode] with [found], or looks its sources up when there are none. */
        fun showSourcePicker(episode: EpisodeItem, found: List<Stream>) {
            val sheet = SourcesSheet({ stream -> SeriesPlaybackCallback(activity, 0).invoke(stream, episode) }, episode.title,
                SourceFilterState(), null, emptyList(), null, null, null)
            sheet.setStatus(activity.getString(R.string.c_loading_ellipsis))
            sheet.show(activity.supportFragmentManager, "episode_sources")
            if (found.isNotEmpty()) return sheet.updateSources(found)
            val season = (activity.seriesSeasonUi.selectedSeason as String?)?.toIntOrNull() ?: 1
            val key = "${activity.seriesId}:$season:${episode.id}"
            results.currentKey = key
            activity.lifecycleScope.launch { SourceLoader(season to (episode.episodeNum ?: 0), results, episode, key, sheet).load() }
        }
    }

    fun onLoadingChanged(loading: Boolean) = activity.setLoading(loading)

    fun playEpisode(episode: EpisodeItem) {
        if (!activity.debridMode) return activity.playEpisode(episode)
        links.showSourcePicker(episode, results.map[episode.id].orEmpty())
    }

    /** Plays [stream], a source of [episode] chosen in the sheet. */
    fun playStream(stream: Stream, episode: EpisodeItem) {
        chosen[episode.id] = stream
        selectedStreamId.value = stream.vod.stream_id
        onLoadingChanged(true)
        activity.lifecycleScope.launch { resolveAndPlay(stream, episode) }
    }

    /** Resolves [source] (a link, or a torrent through the debrid services) and plays it. */
    suspend fun resolveAndPlay(source: Stream, episode: EpisodeItem) {
        Toast.makeText(activity, R.string.c_resolving_debrid_link, Toast.LENGTH_SHORT).show()
        val season = (activity.seriesSeasonUi.selectedSeason as String?)?.toIntOrNull()
        val result = resolver.play("debrid", null, false, source.vod.stream_id, source.vod.direct_source, season,
            episode.episodeNum, source.resolution, true)
        onLoadingChanged(false)
        when (result) {
            is SourceResult.Success -> {
                links.cachedLinks[episode.id] = listOf(result.url)
                playLink(result.url, episode)
            }
            is Error -> Toast.makeText(activity, activity.getString(R.string.f_error_detail, result.message), Toast.LENGTH_LONG).show()
            SourceResult.Expired -> Toast.makeText(activity, R.string.c_history_item_expired, Toast.LENGTH_SHORT).show()
        }
    }

    /** Hands the resolved [url] of [episode] to the player. */
    fun playLink(url: String, episode: EpisodeItem) {
        val source = chosen[episode.id] ?: return
        val launch = DebridEpisodeLaunch(source, episode, url, source.infoHash, null, source.headers, true, "debrid")
        SeriesDetailCallback(activity, 2).invoke(PlaybackHelper.buildPlayerIntent(
            context = activity,
            streamUrl = launch.streamUrl,
            streamTitle = launch.episode.title,
            contentId = activity.seriesSeasonUi.watchKeyFor(launch.episode),
            contentType = ContentType.EPISODE,
            playbackSource = PlaybackSource.DEBRID,
            posterUrl = activity.coverUrl,
            streamHeaders = launch.intentHeaders,
            tmdbId = activity.seriesId,
            seriesTitle = activity.seriesTitle,
            episodeTitle = launch.episode.title,
            seasonNum = (activity.seriesSeasonUi.selectedSeason as String?)?.toIntOrNull(),
            episodeNum = launch.episode.episodeNum,
            debridInfohash = launch.intentInfoHash,
            directDebridPlayback = launch.directDebridPlayback,
            debridSourceName = launch.source.displayName,
            debridQuality = launch.source.resolution,
            seriesId = activity.seriesId,
        ))
    }
}
