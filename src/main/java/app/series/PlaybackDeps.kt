/*
 * Groups the five collaborators the series playback flow needs (credentials, source lookup, debrid
 * playback, resolution and the episode repository) into one value passed around together.
 */
package app.series

import app.settings2.CredentialsPrefs
import app.sources.DebridPlaybackRepository
import app.sources.PlaybackResolver
import app.sources.UnifiedSourceProvider
import app.series2.SeriesEpisodeRepository

data class PlaybackDeps(
    val credentialsPreferences: CredentialsPrefs,
    val unifiedSourceProvider: UnifiedSourceProvider,
    val debridPlaybackRepository: DebridPlaybackRepository,
    val playbackResolver: PlaybackResolver,
    val seriesRepositoryV2: SeriesEpisodeRepository
) {
    /**
     * Prints "Deps(" in place of the data-class name, and each field uses its own toString.
     */
    override fun toString(): String =
        "Deps(credentialsPreferences=" + credentialsPreferences + ", unifiedSourceProvider=" + unifiedSourceProvider +
            ", debridPlaybackRepository=" + debridPlaybackRepository + ", playbackResolver=" + playbackResolver +
            ", seriesRepositoryV2=" + seriesRepositoryV2 + ")"
}
