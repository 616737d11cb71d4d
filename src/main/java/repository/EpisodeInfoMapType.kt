/*
 * Gson type token for a map of strings to episode info lists.
 */
package repository

import com.renvalor.debridxtreamiptv.data.model.XtreamEpisodeInfo

import com.google.gson.reflect.TypeToken

class EpisodeInfoMapType : TypeToken<Map<String, List<XtreamEpisodeInfo>>>()
