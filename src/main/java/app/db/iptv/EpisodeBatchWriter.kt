/*
 * Inserts the items into episodesBySeries when kind is 0 and into seasonsBySeries otherwise, on
 * the given connection.
 */
package app.db.iptv

class EpisodeBatchWriter(
    private val dao: SeriesQueries,
    private val items: List<*>,
    private val kind: Int
) : (Any?) -> Unit {

    override fun invoke(connection: Any?) {
        val db = connection as androidx.sqlite.SQLiteConnection
        if (kind == 0) {
            dao.episodesBySeries.insert(db, items)
            return
        }
        dao.seasonsBySeries.insert(db, items)
    }
}
