package app.db.iptv

/**
 * Picks one of three actions by kind and returns Any: Unit after either delete, the threshold as a
 * Long otherwise.
 */
class EpgMaintenanceQuery(
    val kind: Int,
    val threshold: Long,
) : (androidx.sqlite.SQLiteConnection) -> Any {
    // kind 0 and 1 prune EPG rows; any other kind returns the threshold itself
    override fun invoke(connection: androidx.sqlite.SQLiteConnection): Any {
        when (kind) {
            0 -> {
                // Strict less-than: a programme whose stop equals threshold is kept, and only rows
                // that ended earlier are removed.
                val _stmt = connection.prepare("DELETE FROM epg WHERE stop < ?")
                try {
                    _stmt.bindLong(1, threshold)
                    _stmt.step()
                    return Unit
                } finally {
                    _stmt.close()
                }
            }
            1 -> {
                // Prunes by when a row was cached, not by programme time. A row cached exactly at
                // threshold survives.
                val _stmt = connection.prepare("DELETE FROM epg WHERE cachedAt < ?")
                try {
                    _stmt.bindLong(1, threshold)
                    _stmt.step()
                    return Unit
                } finally {
                    _stmt.close()
                }
            }
            else -> {
                // For kind 2 no statement runs and the connection is not touched.
                return threshold
            }
        }
    }
}
