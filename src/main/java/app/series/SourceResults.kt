package app.series

import android.view.View
import app.sources.UnifiedSourceProvider
import com.debridxtream.tv.R
import com.renvalor.debridxtreamiptv.ui.series.SeriesDetailActivity
import repository.Stream

/** The series detail screen as the holder StreamLoadLambda reads the series id, title and date from. */
class LazyProvider(val activity: SeriesDetailActivity)

/**
 * The sources of the episodes of a debrid series (SourceLoader's view model): the debrid/addon
 * sources through [provider] (StreamLoadLambda 1), the provider's IPTV listings of the title, the
 * lists found per episode ([map]) and which episode's lookup is current.
 */
class SourceResults(val activity: SeriesDetailActivity, val provider: UnifiedSourceProvider) {
    val first = LazyProvider(activity)
    val second = LazyProvider(activity)
    val third = LazyProvider(activity)

    /** Sources found per episode id. */
    val map = HashMap<String, List<Stream>>()

    /** The sources last shown, by episode. */
    val sourcesState = SourcesState()

    /** The key of the episode whose sources are being looked up; results for any other are stale. */
    var currentKey: String? = null

    class SourcesState {
        var current: List<Stream> = emptyList()
        fun submit(list: List<Stream>) {
            current = list
        }
    }

    @Suppress("UNCHECKED_CAST")
    suspend fun fetchDebridSources(season: Int, episode: Int): List<Stream> =
        StreamLoadLambda(this, season, episode, 1).invoke() as List<Stream>

    /** The provider's own (IPTV) listings of the series title. */
    suspend fun fetchIptvSources(season: Int, episode: Int): List<Stream> =
        provider.fetchIptvSources("", activity.seriesTitle ?: "", activity.seriesId ?: "", "series")

    /** The IPTV listings again, as they stand after the debrid lookup. */
    suspend fun refreshIptvSources(iptv: List<Stream>, season: Int, episode: Int): List<Stream> = iptv

    fun isStale(episodeKey: String): Boolean = currentKey != episodeKey

    fun updateSourceStatus(sources: List<Stream>, season: Int, episode: Int, loading: Boolean) {
        activity.setLoading(loading)
    }

    fun finishSourceLoad(episodeId: String, sources: List<Stream>, sheet: SourcesSheet) {
        sheet.setStatus(if (sources.isEmpty()) activity.getString(R.string.movie_detail_sources_empty) else null)
    }

    fun handleSourceError(episode: EpisodeItem, episodeKey: String, seasonEpisode: Pair<Int, Int>, sheet: SourcesSheet, e: Exception) {
        activity.setLoading(false)
        sheet.setStatus(activity.getString(R.string.f_error_detail, e.message ?: ""))
    }
}
