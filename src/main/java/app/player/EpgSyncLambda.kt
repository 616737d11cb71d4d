package app.player

import app.dispatch2.CacheQuery
import app.db.iptv.EpgDao2
import app.flow2.FavoriteEpgCollector
import repository.XtreamRepository

/**
 * Suspend body shared by the EPG coroutines of [EpgController].
 *
 * [action] 0 observes the cached "epg" rows of [channelId] and hands them to a
 * [FavoriteEpgCollector]; any other value fetches and caches the programmes of the channel.
 */
internal class EpgSyncLambda(
    private val owner: EpgController,
    private val channelId: String,
    private val epgName: String,
    private val action: Int,
) {
    /**
     * Action 0 returns Unit only after collection stops; any other action returns the fetch
     * result.
     */
    suspend operator fun invoke(): Any? {
        when (action) {
            0 -> {
                // Both branches require owner.repository to be an XtreamRepository; any other type
                // throws ClassCastException.
                val repository = owner.repository as XtreamRepository
                val dao = repository.epgStore.dao as EpgDao2
                // Room flow re-emitting whenever the "epg" table changes
                val flow = android.support.v4.media.session.b_2.m(
                    dao.db, false, arrayOf("epg"), CacheQuery(channelId, 9)
                )
                // collect suspends until the flow completes or this coroutine is cancelled.
                flow.collect(FavoriteEpgCollector(owner, epgName, channelId))
                return Unit
            }
            else -> {
                val repository = owner.repository as XtreamRepository
                return repository.xtreamService.fetchAndCacheChannelStamps(channelId, epgName, 12)
            }
        }
    }
}
