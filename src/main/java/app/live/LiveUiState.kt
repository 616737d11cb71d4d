/*
 * Describes the live screen as an immutable snapshot. It holds the categories, the selected
 * category's channels, per-category channel counts, loading flags, the error and search state, and
 * the last focused category and channel by id and position. It also keeps the last played
 * channel's details, the focus area and a pending fullscreen-restore flag.
 */
package app.live

import com.renvalor.debridxtreamiptv.data.model.XtreamCategory
import com.renvalor.debridxtreamiptv.data.model.XtreamStream

public data class LiveUiState(
    val categories: List<XtreamCategory>,
    val selectedCategoryId: String?,
    val channels: List<XtreamStream>,
    val categoryChannelCounts: Map<String, Int>,
    val isLoadingCategories: Boolean,
    val isLoadingChannels: Boolean,
    val error: String?,
    val searchQuery: String?,
    val isSearching: Boolean,
    val lastFocusedCategoryId: String?,
    val lastFocusedCategoryPosition: Int?,
    val lastFocusedChannelId: String?,
    val lastFocusedChannelPosition: Int?,
    val lastFocusedChannelCategoryId: String?,
    val lastPlayedChannelId: String?,
    val lastPlayedChannelName: String?,
    val lastPlayedChannelLogo: String?,
    val lastPlayedEpgChannelId: String?,
    val lastFocusArea: FocusArea,
    val restoreFromFullscreenPending: Boolean,
)
