/*
 * Runs one of three background tasks chosen by kind, each force-unwrapping only the constructor
 * fields its branch reads, so a caller must fill those fields or get a NullPointerException. Kind
 * 0 asks the owner's source provider, kind 1 waits for cached guide data and binds it to the
 * overlay, and other kinds merge three concurrent episode fetches.
 */
package app.player

import app.epg.EpgCallback
import app.media.EpgCache
import app.series.PlaybackState2
import app.sources.EpisodeFetchJob
import app.sources.EpisodeFetchRequest
import app.sources.SourceFetcher
import app.sources.SourceProfile
import com.renvalor.debridxtreamiptv.data.local.entity.EpgEntity
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay

// Player background work: source lookup (kind 0), EPG polling (kind 1) and parallel episode fetches (other kinds).
class EpgLoadJob(
    val kind: Int,
    val owner: PlayerViewModel? = null,
    val name: String? = null,
    val count: Int = 0,
    val limit: Int = 0,
    val query: String? = null,
    val channelId: String? = null,
    val source: SourceProfile? = null,
    val filter: Set<String>? = null,
    val state: PlaybackState2? = null,
    val epgName: String? = null,
    val request: EpisodeFetchRequest? = null,
    val fetcher: SourceFetcher? = null,
) {
    suspend fun run(): Any? = when (kind) {
        0 -> {
            val provider = owner!!.unifiedSourceProvider
            // A channel ID listed in filter is sent as null, so the lookup runs without a channel;
            // a null query is sent as an empty string and a null source as a null type.
            provider.fetchSources(
                name!!,
                count,
                limit,
                query ?: "",
                if (channelId in filter!!) null else channelId,
                source?.sourceType,
            )
        }

        1 -> {
            // This wait comes before the first lookup, so the worst case is ten lookups and about
            // 7 s of waiting in total.
            delay(700)
            var attempt = 0
            // The channel EPG may not be cached yet; poll it up to ten times, 700 ms apart, before giving up.
            var epg: EpgEntity? = null
            var fallback: EpgEntity? = null
            do {
                // Either entry is enough to stop polling; after the tenth miss both are still null
                // and are bound to the overlay as such.
                val cached = EpgCache.getChannelEpg(channelId!!, epgName!!)
                epg = cached.first
                fallback = cached.second
                if (epg != null || fallback != null) break
                attempt += 1
                if (attempt < 10) {
                    delay(700)
                } else {
                    break
                }
            } while (true)
            (state!!.callback as EpgCallback).host.epgOverlay?.bind(epg, fallback)
            Unit
        }

        else -> coroutineScope {
            val f = fetcher!!
            val r = request!!
            // The jobs differ only in their last argument (2, 1, 0); results are joined in that
            // order whatever finishes first, and a failure in one cancels the others and is
            // rethrown.
            val first = async { EpisodeFetchJob(f, r.seriesId, r.season, r.episode, null, 2).run() }
            val second = async { EpisodeFetchJob(f, r.seriesId, r.season, r.episode, null, 1).run() }
            val third = async { EpisodeFetchJob(f, r.seriesId, r.season, r.episode, null, 0).run() }
            (first.await() as Collection<*>) + (second.await() as Iterable<*>) + (third.await() as Iterable<*>)
        }
    }
}
