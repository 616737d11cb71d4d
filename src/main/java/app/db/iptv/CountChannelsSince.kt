package app.db.iptv

class CountChannelsSince(
    val cachedAt: Long,
    val categoryId: String,
    val streamType: String,
) : (f5.a_2) -> Int {
    override fun invoke(connection: f5.a_2): Int {
        // Strict greater-than, so a channel cached exactly at cachedAt is not counted.
        val _stmt = connection.W("SELECT COUNT(*) FROM channels WHERE categoryId = ? AND streamType = ? AND cachedAt > ?")
        try {
            _stmt.s(1, categoryId)
            _stmt.s(2, streamType)
            _stmt.c(3, cachedAt)
            val _result = if (_stmt.Q()) {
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
