package com.renvalor.debridxtreamiptv.data.remote.adapter

import com.renvalor.debridxtreamiptv.data.model.XtreamEpisodeInfo
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

class SeriesEpisodesJsonAdapter : JsonDeserializer<Map<String?, List<XtreamEpisodeInfo?>?>?> {
	override fun deserialize(
		json: JsonElement,
		typeOfT: Type,
		context: JsonDeserializationContext,
	): Map<String?, List<XtreamEpisodeInfo?>?>? {
		// An array in place of the map is read as no episodes, giving an empty map rather than
		// null.
		if (json.isJsonArray) {
			return emptyMap()
		}

		if (json.isJsonObject) {
			// The full generic type lets Gson build the nested episode lists.
			val type = object : TypeToken<Map<String?, List<XtreamEpisodeInfo?>?>?>() {
			}.type
			return context.deserialize(json, type)
		}

		// Any other shape yields no episode map.
		return null
	}
}
