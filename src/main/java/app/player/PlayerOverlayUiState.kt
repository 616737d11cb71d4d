package app.player

import com.renvalor.debridxtreamiptv.data.local.entity.EpgEntity

/**
 * UI state for a channel's EPG shown in the player overlay.
 */
data class PlayerOverlayUiState(
    val now: EpgEntity? = null,
    val next: EpgEntity? = null,
    val upcoming: List<EpgEntity> = emptyList(),
    val epgAvailable: Boolean = true,
    val lastSyncTime: Long? = null,
    val isSyncing: Boolean = false,
    val errorMessage: String? = null,
    val streamId: String? = null
)
