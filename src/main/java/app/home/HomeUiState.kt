/*
 * Describes one snapshot of the home screen: loading and error state, whether it is empty, the
 * top-ten movie and series rows, the continue-watching and recent live channel lists, an optional
 * hero item and the category sections.
 */
package app.home

import com.renvalor.debridxtreamiptv.data.model.ContinueWatchingItem
import com.renvalor.debridxtreamiptv.data.model.FeaturedItem
import com.renvalor.debridxtreamiptv.data.model.HeroContent
import com.renvalor.debridxtreamiptv.data.model.RecentLiveChannelItem

data class HomeUiState(
    val isLoading: Boolean,
    val errorMessage: String?,
    val isEmpty: Boolean,
    val top10Movies: List<FeaturedItem>,
    val top10Series: List<FeaturedItem>,
    val continueWatching: List<ContinueWatchingItem>,
    val recentLiveChannels: List<RecentLiveChannelItem>,
    val heroItem: HeroContent?,
    val sections: List<CategorySection>,
)
