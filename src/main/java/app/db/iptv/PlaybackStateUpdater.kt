/*
 * Writes one episode's watched flag, resume position and duration to its episodes row in one
 * UPDATE.
 */
package app.db.iptv

class PlaybackStateUpdater(
    private val isWatched: Boolean,
    private val episodeId: String,
    private val resumePosition: Long,
    private val duration: Long
) : (Any?) -> Unit {

    override fun invoke(connection: Any?) {
        // The flag is stored as 1 or 0 because SQLite has no boolean type.
        val isWatchedInt = if (isWatched) 1L else 0L

        val targetConnection = connection as androidx.sqlite.SQLiteConnection
        val sql = "UPDATE episodes SET is_watched = ?, resume_position = ?, duration = ? WHERE episodeId = ?"
        val statement = targetConnection.prepare(sql)

        try {
            statement.bindLong(1, isWatchedInt)
            statement.bindLong(2, resumePosition)
            statement.bindLong(3, duration)
            statement.bindText(4, episodeId)
            // A single step runs the update; when no row matches episodeId, nothing changes and no
            // error is raised.
            statement.step()
        } finally {
            statement.close()
        }
    }
}
