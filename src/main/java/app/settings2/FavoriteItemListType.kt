/*
 * Captures List<FavoriteItem> as a Gson type for reading typed JSON lists.
 */
package app.settings2

import com.renvalor.debridxtreamiptv.data.model.FavoriteItem

class FavoriteItemListType : com.google.gson.reflect.TypeToken<List<FavoriteItem>>()
