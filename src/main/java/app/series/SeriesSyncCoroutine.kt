/*
 * Runs one of five suspend tasks chosen by kind, reading receiver and argument as the types that
 * task expects. The stream fetch and group loading switch to Dispatchers.IO, and group loading
 * does so by creating a second instance with kind 3, so buildGroups runs there. buildGroups
 * collects untitled episodes from every group and looks up their distinct ids concurrently. It
 * then rebuilds each group: a found entity replaces the episode, an id flagged as removed drops
 * it, and groups left empty are omitted.
 */
package app.series

import app.addons.MediaFusionFetcher
import app.cache3.EpisodeEntity2
import com.renvalor.debridxtreamiptv.data.model.ContentType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.withContext
import model.CategoryGroup
import model.Episode
import app.player.StreamFetchJob
import app.series2.LoadAllPagesJob
import app.series2.SeriesEpisodeRepository
import app.series2.SeriesRepository

/**
 * Coroutine body shared by several series loading tasks; [kind] selects which one runs.
 */
class SeriesSyncCoroutine(
    private val receiver: Any?,
    private val argument: Any?,
    private val season: Int,
    private val episodeNumber: Int,
    private val kind: Int
) : suspend (CoroutineScope) -> Any? {

    /**
     * Builds the kind-4 task, with the fetcher as receiver and the id as argument, which
     * fetchSeriesData handles.
     */
    constructor(id: String?, fetcher: MediaFusionFetcher, season: Int, episodeNumber: Int) :
        this(fetcher, id, season, episodeNumber, 4)

    override suspend fun invoke(scope: CoroutineScope): Any? =
        when (kind) {
            0 -> fetchEpisodeStream()
            1 -> loadGroups()
            2 -> resolveEpisode()
            3 -> buildGroups()
            else -> fetchSeriesData()
        }

    private suspend fun fetchEpisodeStream(): Any? {
        val owner = receiver as PlaybackState2
        val repository = owner.repository as SeriesEpisodeRepository
        val seriesId = argument as String
        // The suffix stays null when the provider settings carry no header hint.
        val suffix = (owner.provider as ProviderState).settings.headerHint?.let { rl.m_2.Y0(4, it) }
        return withContext(
            Dispatchers.IO,
            StreamFetchJob(repository.legacyRepository, seriesId, suffix, season, episodeNumber)
        )
    }

    private suspend fun loadGroups(): Any? {
        val repository = (receiver as PlaybackState2).repository as SeriesEpisodeRepository
        val categories = argument as List<*>
        val s = SeriesSyncCoroutine(categories, repository.legacyRepository, season, episodeNumber, 3)
        // buildGroups runs on Dispatchers.IO, with the categories as receiver and the legacy
        // repository as argument.
        return withContext(Dispatchers.IO, s)
    }

    private suspend fun resolveEpisode(): Any? {
        val repository = argument as SeriesRepository
        val row = receiver as Episode

        // Episodes that already carry a title need no lookup.
        if (!row.title.isBlank()) return row

        repository.apiClient.resolveCategoryName(row.id)
        val entity = repository.episodeDao.load(row.id, season, episodeNumber)

        // Returns null when the DAO holds no entity for this id, season and episode.
        return entity?.let { SeriesRepository.buildEpisode(repository, row, it) }
    }

    private suspend fun buildGroups(): Any? {
        val groups = receiver as List<CategoryGroup>
        val repository = argument as SeriesRepository

        val allEpisodes = ArrayList<Episode>()
        for (group in groups) {
            allEpisodes.addAll(group.episodes)
        }

        val untitled = ArrayList<Episode>()
        for (ep in allEpisodes) {
            if (ep.title.isBlank()) untitled.add(ep)
        }

        val idList = ArrayList<String>(untitled.size)
        for (ep in untitled) {
            idList.add(ep.id)
        }

        // An id shared by several untitled episodes is looked up once, so [a, b, a] becomes [a,
        // b].
        val distinctIds = idList.distinct()
        // With nothing to look up, the same input list is returned unchanged.
        if (distinctIds.isEmpty()) return groups

        // At most two lookups run at the same time.
        val s = LoadAllPagesJob(distinctIds, Semaphore(2), repository, season, episodeNumber)

        // The map is keyed by episode id, where a true first value means removed and the second
        // value holds the loaded entity, if any.
        val map: Map<String, Pair<Boolean, EpisodeEntity2?>> = coroutineScope(s)

        val result = ArrayList<CategoryGroup>()
        for (group in groups) {
            val episodes = ArrayList<Episode>()
            for (ep in group.episodes) {
                var entry: Episode? = ep
                if (ep.title.isBlank()) {
                    val pRemoved = map[ep.id]
                    if (pRemoved != null) {
                        val removed = pRemoved.first
                        val found = pRemoved.second
                        // A found entity wins over the removed flag, while an entry of (false,
                        // null), or an id missing from the map, keeps the episode unchanged.
                        entry = when {
                            found != null -> SeriesRepository.buildEpisode(repository, ep, found)
                            removed -> null
                            else -> entry
                        }
                    }
                }
                if (entry != null) episodes.add(entry)
            }
            // A group whose episodes were all dropped is left out of the result.
            if (episodes.isNotEmpty()) {
                result.add(CategoryGroup.copyWith(group, episodes))
            }
        }
        return result
    }

    private suspend fun fetchSeriesData(): Any? {
        // A null or blank id gives an empty list without calling the fetcher.
        val id = argument as String?
        if (id == null || id.isBlank()) {
            return emptyList<Any?>()
        }
        return (receiver as MediaFusionFetcher).fetch(id, season, episodeNumber, ContentType.SERIES)
    }
}
