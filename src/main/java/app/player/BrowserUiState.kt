/*
 * Immutable snapshot of the channel browser: visibility, loaded categories and channels, the
 * selected category, two loading flags and error text.
 */
package app.player

import com.renvalor.debridxtreamiptv.data.model.XtreamCategory

import com.renvalor.debridxtreamiptv.data.model.XtreamStream

data class BrowserUiState(
    val isVisible: Boolean,
    val categories: List<XtreamCategory>,
    val channels: List<XtreamStream>,
    val selectedCategoryId: String?,
    val isLoading: Boolean,
    val isLoadingChannels: Boolean,
    val error: String?,
)
