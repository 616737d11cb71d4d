/*
 * Reads and writes addon settings kept in the app_prefs preferences: a MediaFusion URL and two URL
 * lists stored as JSON string arrays through one Gson instance. The readers return null or an
 * empty set when a key is missing or its JSON fails to parse. The Stremio list is passed through
 * normalizeUrl and stripped of blanks both when it is saved and when it is read.
 */
package app.settings2

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import java.io.StringReader
import java.lang.reflect.Type

class AddonRepository(private val context: Context) {

    /**
     * The preferences are opened on first access rather than at construction.
     */
    @get:JvmName("lazyPrefs") private val prefs by lazy {
        context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
    }
    
    val gson = Gson()

    init {
        DebridRowConfigListType().getType()
    }
    private val addonListType: Type =
        AddonUrlListType().getType()

    fun getPrefs(): SharedPreferences = prefs

    companion object {
        /**
         * Trims, applies trimIndent, then strips every trailing slash.
         */
        @JvmStatic
        fun normalizeUrl(url: String): String = url.trim().trimIndent().trimEnd('/')
    }

    // ── MediaFusion ────────────────────────────────────────────────────────────

    fun getMediaFusionUrl(): String? = prefs.getString("media_fusion_url", null)

    // ── Addon registry URLs ────────────────────────────────────────────────────

    @Suppress("UNCHECKED_CAST")
    fun getRegistryUrls(): Set<String> {
        val json = prefs.getString("pref_addon_registry_urls", null) 
            ?: return emptySet()
        // Any Gson failure, including JSON that is not a string array, is caught here and becomes
        // an empty set.
        val result = runCatching {
            val type = RegistryUrlListType().getType()
            val urls: Iterable<String> =
                gson.fromJson(StringReader(json), com.google.gson.reflect.TypeToken.get(type) as com.google.gson.reflect.TypeToken<Iterable<String>>)
            urls.toSet()
        }
        return result.getOrNull() ?: emptySet()
    }

    // ── Stremio addon URLs ─────────────────────────────────────────────────────

    @Suppress("UNCHECKED_CAST")
    fun getStremioAddonUrls(): Set<String> {
        val json = prefs.getString("pref_stremio_addon_urls", null) ?: return emptySet()
        return runCatching {
            val urls: Iterable<String> =
                gson.fromJson(StringReader(json), com.google.gson.reflect.TypeToken.get(addonListType) as com.google.gson.reflect.TypeToken<Iterable<String>>)
            // Entries that normalize to the same URL collapse into one; for example, x/ and x//
            // both give x.
            urls
                .map { normalizeUrl(it) }
                .filterNot { it.isBlank() }
                .toSet()
        }.getOrDefault(emptySet())
    }

    fun saveStremioAddonUrls(urls: Collection<String>) {
        // Example: [a/, ' a ', ''] is stored as [a], and distinct keeps each URL at the position
        // of its first occurrence.
        val cleaned = urls
            .map { normalizeUrl(it) }
            .filterNot { it.isBlank() }
            .distinct()
        prefs.edit()
            .putString("pref_stremio_addon_urls", gson.toJson(cleaned))
            .apply()
    }
}
