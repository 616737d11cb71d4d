package app.series3

import app.cache3.EpisodeEntity2
import app.database.files.PlaybackUrlBuilder
import app.model.EpisodeItem
import app.series2.AggregateStreamsJob
import app.series2.LoadAllPagesJob
import com.renvalor.debridxtreamiptv.data.local.entity.WatchedStateEntity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.sync.Mutex
import seriesevents.EpisodePlay
import seriesevents.UnavailableEvent

/** Watch status of a season or series. */
enum class WatchStatus { UNWATCHED, IN_PROGRESS, WATCHED }

/** The streams panel's filter chips, in [EpisodeViewModel.setFilterCategory]'s order. */
enum class FilterCategory { QUALITY, LANGUAGE, CONTAINER }

/** The watched-state key of an episode row (the same key the player and the series activity use). */
fun watchKey(episode: EpisodeEntity2): String = PlaybackUrlBuilder.buildEpisodeUrl(
    episode.seasonNumber, episode.episodeId, episode.seriesId, episode.title, episode.episodeNumber)

private fun statusOf(episodes: List<EpisodeEntity2>, states: Map<String, WatchedStateEntity>): WatchStatus {
    val rows = episodes.map { states[watchKey(it)] }
    return when {
        rows.isNotEmpty() && rows.all { it?.isWatched == true } -> WatchStatus.WATCHED
        rows.any { it != null && (it.isWatched || it.progressMs > 0) } -> WatchStatus.IN_PROGRESS
        else -> WatchStatus.UNWATCHED
    }
}

@Suppress("UNCHECKED_CAST")
private fun statesByKey(states: Any?) = (states as List<WatchedStateEntity>).associateBy { it.identityKey }

/**
 * Combines a series' episodes with its watched states: kind 0 gives the seasons with their status
 * (season picker), any other kind the status of the whole series.
 */
class WatchStatusCombiner(private val arity: Int, private val completion: Any?, private val kind: Int) :
    suspend (Any?, Any?) -> Any? {
    @Suppress("UNCHECKED_CAST")
    override suspend fun invoke(episodes: Any?, states: Any?): Any? {
        val list = episodes as List<EpisodeEntity2>
        val byKey = statesByKey(states)
        return if (kind == 0) list.groupBy { it.seasonNumber }.toSortedMap().map { (season, eps) -> SeasonUiModel(season, statusOf(eps, byKey)) }
        else statusOf(list, byKey)
    }
}

/**
 * Kind 1: the episodes with their watched flag and resume position from the watched states.
 * Kind 0: (watched, total) episodes of the selected season.
 */
class EpisodeListCombiner(private val arity: Int, private val completion: Any?, private val kind: Int) :
    suspend (Any?, Any?, Any?) -> Any? {
    @Suppress("UNCHECKED_CAST")
    override suspend fun invoke(a: Any?, b: Any?, c: Any?): Any? = if (kind == 1) {
        val byKey = statesByKey(c)
        (a as List<EpisodeEntity2>).map { ep ->
            byKey[watchKey(ep)]?.let { ep.copy(isWatched = it.isWatched, resumePosition = it.progressMs) } ?: ep
        }
    } else {
        val byKey = statesByKey(b)
        val season = (a as List<EpisodeEntity2>).filter { it.seasonNumber == c as Int? }
        season.count { byKey[watchKey(it)]?.isWatched == true } to season.size
    }
}

/** Kind 2 maps the episodes to (seasons, episodes) counts; kind 3 the watched states to progress by key. */
class MappedDaoFlow(private val upstream: Flow<*>, private val kind: Int) : Flow<Any?> {
    @Suppress("UNCHECKED_CAST")
    override suspend fun collect(collector: FlowCollector<Any?>) = upstream.collect { value ->
        collector.emit(if (kind == 2) (value as List<EpisodeEntity2>).let { eps -> eps.map { it.seasonNumber }.distinct().size to eps.size }
        else (value as List<WatchedStateEntity>).filter { it.progressMs > 0 }.associate { it.identityKey to it.progressMs })
    }
}

/** Kind 22: once the series' episodes are known, selects its first season when none is selected. */
class ViewModelTask(private val viewModel: EpisodeViewModel, private val completion: Any?, private val kind: Int) :
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val episodes = viewModel.repository.episodeDao.observeEpisodes(viewModel.seriesId).first { it.isNotEmpty() }
        if (viewModel.selectedSeason.value == null) viewModel.selectSeason(episodes.minOf { it.seasonNumber })
    }
}

/**
 * With an episode: resolves its stream options, the same episode in every listing of the series
 * across the provider's categories, into the streams panel. Without one (the view model's start):
 * loads the series into the v2 core.
 */
class ResolveEpisodeCoroutine(
    private val viewModel: EpisodeViewModel,
    private val episode: EpisodeEntity2?,
    private val completion: Any?,
) : suspend (CoroutineScope) -> Unit {
    constructor(viewModel: EpisodeViewModel, completion: Any?) : this(viewModel, null, completion)

    override suspend fun invoke(scope: CoroutineScope) {
        val repository = viewModel.repository
        val episode = episode ?: run {
            repository.seriesLoader.ensureSeriesLoaded(viewModel.seriesId)
            return
        }
        val source = repository.episodeSource
        val result = runCatching {
            val siblings = source.apiClient.findSiblings(viewModel.seriesId)
            LoadAllPagesJob(siblings.map { it.seriesId }, Mutex(), source, episode.seasonNumber, episode.episodeNumber).run(scope)
            @Suppress("UNCHECKED_CAST")
            AggregateStreamsJob(0, source, viewModel.seriesId, episode.seasonNumber, episode.episodeNumber).run() as List<app.model.CategoryGroup>
        }
        viewModel.updatePanel { panel ->
            panel.copy(loading = false, allGroups = result.getOrDefault(emptyList()), error = result.exceptionOrNull()?.message)
        }
    }
}

/**
 * Plays [option] (a stream option of the panel) for [episode], or the episode from its own listing
 * when [option] is null; an option still pending is looked up in its listing first.
 */
class ApplyOptionCoroutine(
    private val option: EpisodeItem?,
    private val viewModel: EpisodeViewModel,
    private val episode: EpisodeEntity2,
    private val completion: Any?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.updatePanel { it.copy(resolvingStreamId = option?.streamId) }
        val source = viewModel.repository.episodeSource
        val target = if (option == null || option.playUrl.isBlank()) {
            @Suppress("UNCHECKED_CAST")
            AggregateStreamsJob(1, source, option?.sourceSeriesId ?: episode.seriesId, episode.seasonNumber, episode.episodeNumber)
                .run() as Triple<String, String?, String>?
        } else Triple(option.playUrl, option.format, option.streamId)
        viewModel.updatePanel { it.copy(resolvingStreamId = null) }
        if (target == null) {
            viewModel.playerEvents.send(UnavailableEvent(option?.streamId ?: episode.episodeId))
            return
        }
        val start = EpisodeViewModel.getResumeProgress(viewModel, episode.episodeId, episode.seasonNumber, episode.episodeNumber, episode.title ?: "")
        viewModel.playerEvents.send(EpisodePlay(target.third, target.first, viewModel.seriesId, episode.seasonNumber,
            episode.episodeNumber, episode.title, episode.thumbnail, target.second, watchKey(episode), start))
    }
}
