/*
 * Counts the channels rows whose categoryId and streamType equal the given values and whose
 * cachedAt is strictly greater than cachedAt. It returns 0 when no row comes back and closes the
 * statement in finally.
 */
package app.db.iptv

class CountChannelsSince(
    val cachedAt: Long,
    val categoryId: String,
    val streamType: String,
) : (androidx.sqlite.SQLiteConnection) -> Int {
    override fun invoke(connection: androidx.sqlite.SQLiteConnection): Int {
        val _stmt = connection.prepare("SELECT COUNT(*) FROM channels WHERE categoryId = ? AND streamType = ? AND cachedAt > ?")
        try {
            _stmt.bindText(1, categoryId)
            _stmt.bindText(2, streamType)
            _stmt.bindLong(3, cachedAt)
            val _result = if (_stmt.step()) {
                _stmt.getLong(0).toInt()
            } else {
                0
            }
            return _result
        } finally {
            _stmt.close()
        }
    }
}
