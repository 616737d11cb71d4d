package api

import android.content.Context

/**
 * Addresses and key of the outside services (TMDB, the addon/debrid API), kept as settings so a run or
 * test can point them at this machine. The defaults are the addresses the DI graph named.
 */
object ServiceHosts {
    const val PREFS = "service_hosts"
    const val TMDB_BASE_URL = "tmdb_base_url"
    const val ADDON_BASE_URL = "addon_api_base_url"
    const val TMDB_API_KEY = "tmdb_api_key"

    private fun prefs(context: Context) = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    fun tmdbBaseUrl(context: Context): String =
        prefs(context).getString(TMDB_BASE_URL, null) ?: "https://api.themoviedb.org/3/"

    fun addonBaseUrl(context: Context): String =
        prefs(context).getString(ADDON_BASE_URL, null) ?: "https://addons.example/"

    fun tmdbApiKey(context: Context): String =
        prefs(context).getString(TMDB_API_KEY, null) ?: "YOUR_TMDB_API_KEY"
}
