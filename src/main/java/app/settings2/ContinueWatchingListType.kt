/*
 * Captures List<ContinueWatchingItem> as a Gson type for reading typed JSON lists.
 */
package app.settings2

import com.renvalor.debridxtreamiptv.data.model.ContinueWatchingItem

class ContinueWatchingListType : com.google.gson.reflect.TypeToken<List<ContinueWatchingItem>>()
