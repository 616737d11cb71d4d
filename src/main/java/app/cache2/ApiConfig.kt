package app.cache2

import app.db.iptv.EpisodeStore
import app.db.iptv.SeriesStore

/**
 * The Xtream server setting (base URL) and account the repository talks to, with the category
 * and channel stores the catalogue is written to. The base URL is whatever the user entered.
 */
class ApiConfig(val episodeStore: EpisodeStore, val seriesStore: SeriesStore) {
    @Volatile
    var baseUrl: String? = null

    @Volatile
    var username: String? = null

    @Volatile
    var password: String? = null
}
