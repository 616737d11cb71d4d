/*
 * Pairs a continue-watching list with a recent live channel list, so both travel as one value.
 */
package app.home

import com.renvalor.debridxtreamiptv.data.model.ContinueWatchingItem
import com.renvalor.debridxtreamiptv.data.model.RecentLiveChannelItem

internal data class LocalHistory(
    val continueWatching: List<ContinueWatchingItem>,
    val recentLiveChannels: List<RecentLiveChannelItem>
)
