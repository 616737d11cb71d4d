package app.settings2

import com.renvalor.debridxtreamiptv.data.model.RecentLiveChannelItem

/** Type token for a list of [RecentLiveChannelItem]. */
class RecentLiveChannelListType : com.google.gson.reflect.TypeToken<List<RecentLiveChannelItem>>()
