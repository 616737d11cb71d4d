/*
 * Tests FavoritesSuspendLambda, whose constructor integer chooses what invoke does. With 0, invoke
 * filters a list of FavoriteEntity by a FavoritesMode; with 2, it turns episode and season
 * progress lists into a WatchStatus. invoke's result is untyped, so the filter test casts it back
 * to a list of entities.
 */
package favorites

import com.renvalor.debridxtreamiptv.data.local.entity.FavoriteEntity
import episodes.EpisodeProgress
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import seasons.SeasonProgress
import status.WatchStatus

class FavoritesSuspendLambdaTest {
    /**
     * One favourite of each type, so each single-type mode is expected to keep exactly one id, and
     * ALL keeps all three in their original order.
     */
    private val favourites = listOf(
        FavoriteEntity(streamId = "1", type = "live", name = "News"),
        FavoriteEntity(streamId = "2", type = "vod", name = "Film"),
        FavoriteEntity(streamId = "3", type = "series", name = "Show"),
    )

    @Test
    fun theFilterKeepsOneTypeOrAll() = runBlocking {
        val filter = FavoritesSuspendLambda(0)
        @Suppress("UNCHECKED_CAST")
        fun ids(mode: FavoritesMode) = runBlocking { (filter.invoke(favourites, mode) as List<FavoriteEntity>).map { it.streamId } }
        assertEquals(listOf("1", "2", "3"), ids(FavoritesMode.ALL))
        assertEquals(listOf("1"), ids(FavoritesMode.LIVE))
        assertEquals(listOf("2"), ids(FavoritesMode.VOD))
        assertEquals(listOf("3"), ids(FavoritesMode.SERIES))
    }

    @Test
    fun seriesWatchStatusFollowsWatchedEpisodes() = runBlocking {
        val status = FavoritesSuspendLambda(2)
        // The episode list stays the same in all three calls, so only the season progress list
        // changes the resulting status.
        val episodes = listOf(EpisodeProgress(1), EpisodeProgress(1), EpisodeProgress(1))
        assertEquals(WatchStatus.UNWATCHED, status.invoke(episodes, listOf(SeasonProgress(0))))
        assertEquals(WatchStatus.IN_PROGRESS, status.invoke(episodes, listOf(SeasonProgress(2))))
        assertEquals(WatchStatus.WATCHED, status.invoke(episodes, listOf(SeasonProgress(1), SeasonProgress(2))))
    }
}
