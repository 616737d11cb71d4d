package app.player

import com.renvalor.debridxtreamiptv.data.local.entity.EpgEntity

/** The programmes of the channel the player shows, while they load, or why there are none. */
data class EpgChannelState(
    val programs: List<EpgEntity>?,
    val isLoading: Boolean,
    val error: String?,
    val channelName: String?,
)
