package repository

import androidx.lifecycle.b1_2
import content.ContentRepository
import app.cache.ContentLoader

/**
 * Holds the content sources together so they can be passed as one value.
 */
data class Domains(
    val liveRepository: b1_2,
    val vodRepository: ContentRepository,
    val seriesRepository: SeriesFragment,
    val searchIndexManager: ContentLoader
)
