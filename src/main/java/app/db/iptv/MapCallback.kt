package app.db.iptv

class MapCallback(
    private val dao: SeriesQueries,
    private val connection: SqlConnection,
    private val kind: Int
) : (Any?) -> Unit {

    /**
     * kind 0 loads episodes and any other value loads seasons. The input must be a TmpMap or the
     * cast throws.
     */
    override fun invoke(tmpMap: Any?) {
        val map = tmpMap as TmpMap
        if (kind == 0) {
            dao.loadEpisodes(connection, map)
            return
        }
        dao.loadSeasons(connection, map)
    }
}
