package repository

import com.renvalor.debridxtreamiptv.data.model.XtreamEpisodeInfo

import com.google.gson.reflect.TypeToken as a_2

/**
 * Fixes the type argument as a map from string keys to episode info lists.
 */
class EpisodeInfoMapType : a_2<Map<String, List<XtreamEpisodeInfo>>>()
