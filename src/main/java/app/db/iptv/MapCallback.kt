package app.db.iptv

class MapCallback(
    private val dao: SeriesQueries,
    private val connection: androidx.sqlite.SQLiteConnection,
    private val kind: Int
) : (Any?) -> Unit {

    /**
     * kind 0 loads episodes and any other value loads seasons. The input must be an ArrayMap or the
     * cast throws.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(tmpMap: Any?) {
        val map = tmpMap as androidx.collection.ArrayMap<*, *>
        if (kind == 0) {
            dao.loadEpisodes(connection, map as androidx.collection.ArrayMap<String, MutableList<com.renvalor.debridxtreamiptv.data.local.entity.EpisodeEntity>>)
            return
        }
        dao.loadSeasons(connection, map as androidx.collection.ArrayMap<String, MutableList<com.renvalor.debridxtreamiptv.data.local.entity.SeasonEntity>>)
    }
}
