package app.settings2

import com.renvalor.debridxtreamiptv.data.debrid.model.DebridRowConfig

/**
 * Type token for a list of [DebridRowConfig].
 */
class DebridRowConfigListType : com.google.gson.reflect.TypeToken<List<DebridRowConfig>>()
