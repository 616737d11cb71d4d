/*
 * Groups the four repositories and preference store the series code depends on into one immutable
 * value, with data-class equality and copy.
 */
package app.series

import app.settings2.CredentialsPrefs
import app.series2.SeriesEpisodeRepository
import app.sources.DebridPlaybackRepository
import app.sources.UnifiedSourceProvider

data class Deps(
    val unifiedSourceProvider: UnifiedSourceProvider,
    val debridPlaybackRepository: DebridPlaybackRepository,
    val seriesRepositoryV2: SeriesEpisodeRepository,
    val credentialsPreferences: CredentialsPrefs,
)
