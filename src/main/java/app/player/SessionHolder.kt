package app.player

import app.series.SourcesSheet
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch
import repository.Stream

/**
 * Pairs a host with a stream item: the movie's Sources sheet during playback, which lists the
 * movie's other sources and plays the one picked from where the current one is.
 */
class SessionHolder(val host: PlayerHost, val session: PlaybackSession) {
    val activity: PlayerHost get() = host
    val content: PlaybackSession get() = session

    /** Fills [sheet] with the movie's sources (addons and the debrid services). */
    suspend fun observeSourcesSheet(sheet: SourcesSheet) {
        val provider = (host.generatedComponent() as app.di.FragmentComponent).singletonComponent.unifiedSourcesProvider.get() as app.sources.UnifiedSourceProvider
        runCatching {
            provider.fetchSources(session.imdbId, 0, 0, session.title.orEmpty(), session.year, "movie")
        }.onFailure {
            if (it is CancellationException) throw it
            sheet.setStatus(host.getString(com.debridxtream.tv.R.string.f_error_detail, it.message ?: ""))
        }.onSuccess { sheet.submit(it) }
    }

    /** Resolves [source] and plays it from the current position. */
    fun playSource(source: Stream) {
        val position = host.player?.currentPosition ?: 0L
        host.viewLifecycleOwner.lifecycleScope.launch {
            val url = host.playerViewModel().resolveSource(source, null, null)
            if (url == null) host.showMessage(host.getString(com.debridxtream.tv.R.string.f_failed_to_fetch_sources, source.displayName ?: source.title.orEmpty()))
            else host.playUrl(url, position)
        }
    }
}
