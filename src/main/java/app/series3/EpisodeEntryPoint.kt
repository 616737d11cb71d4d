package app.series3

import repository.WatchedStateRepository

/** The application component as the watched-state entry point of the episode rows' confirm dialog. */
interface EpisodeEntryPoint {
    fun watchedStateRepository(): WatchedStateRepository
}
