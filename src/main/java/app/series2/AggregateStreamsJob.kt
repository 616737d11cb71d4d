/*
 * Resolves episode streams in one of two ways, chosen by caseIndex. Case 0 gathers sibling
 * listings from the API client and hands them to the repository's group builder. Any other value
 * loads the series locally and builds one play URL. The result is typed Any?, so callers must know
 * which shape each case returns.
 */
package app.series2

internal class AggregateStreamsJob(
    private val caseIndex: Int,
    private val repository: SeriesRepository,
    private val primaryId: String,
    private val season: Int,
    private val episode: Int,
) {
    suspend fun run(): Any? = when (caseIndex) {
        0 -> {
            val listings = repository.apiClient.findSiblings(primaryId)
            android.util.Log.i(
                "SeriesRepoV2",
                "aggregateEpisodeStreams: primary=$primaryId S${season} E$episode siblings=" +
                    listings.map { "${it.seriesId}:${it.name}~cats=${it.categoryIds}" },
            )
            // Categories come only from the primary's own listing and are lowercased; if that
            // listing is absent, or every id is null, the set is empty.
            val explicitCats = listings.firstOrNull { it.seriesId == primaryId }
                ?.let { it.categoryIds.filterNotNull().map { c -> c.lowercase() }.toSet() }
                ?: emptySet()
            repository.buildGroups(listings, season, episode, explicitCats)
        }

        else -> {
            repository.streamDao.ensureSeriesLoaded(primaryId)
            // A missing episode ends the job with null instead of a Triple.
            val entity = repository.episodeDao.findEpisode(primaryId, season, episode)
                ?: return null
            Triple(
                repository.playUrlBuilder.invoke(
                    entity.episodeId,
                    entity.containerExtension,
                ),
                entity.containerExtension,
                entity.episodeId,
            )
        }
    }
}
