/*
 * Holds the live, VOD and series repositories plus a content loader together.
 */
package repository

import content.ContentRepository
import app.cache.ContentLoader

data class Domains(
    val liveRepository: LiveRepository,
    val vodRepository: ContentRepository,
    val seriesRepository: SeriesFragment,
    val searchIndexManager: ContentLoader
)
