/*
 * Turns an episode detail value that may arrive as an object, an array or a scalar into an
 * XtreamEpisodeDetail, and reads it with a plain Gson instance.
 */
package com.renvalor.debridxtreamiptv.data.remote.adapter

import com.renvalor.debridxtreamiptv.data.model.XtreamEpisodeDetail
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.google.gson.reflect.TypeToken
import kotlin.text.trim
import java.lang.reflect.Type

class EpisodeDetailJsonAdapter : JsonDeserializer<XtreamEpisodeDetail?> {
	/**
	 * This Gson has no adapters registered, so reading with it does not route back into this
	 * deserializer.
	 */
	private val fallbackGson = Gson()

	override fun deserialize(
		json: JsonElement?,
		typeOfT: Type?,
		context: JsonDeserializationContext?,
	): XtreamEpisodeDetail? {
		if (json == null || json is JsonNull || context == null) {
			return null
		}

		val objectJson: JsonObject? = when (json) {
			is JsonObject -> json
			is JsonArray -> json.asJsonArray.firstNotNullOfOrNull { element -> element as? JsonObject }
			is JsonPrimitive -> {
				if (json.isString) {
					val text = json.asString
					// The result is not used; a scalar string never yields a detail.
					text.trim()
				}
				null
			}
			else -> null
		}

		val jsonObject = objectJson ?: return null
		val gson = fallbackGson
		return gson.fromJson(jsonObject, TypeToken.get(XtreamEpisodeDetail::class.java))
	}
}
