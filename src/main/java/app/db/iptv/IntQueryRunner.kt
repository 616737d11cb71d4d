/*
 * Prepares sql, binds the arguments from bridge, and returns the first column of the first row as
 * an Int, or 0 when there are no rows; the finally closes the statement even if binding throws.
 */
package app.db.iptv

class IntQueryRunner(
    private val sql: String,
    private val bridge: androidx.room.RoomRawQuery,
    private val kind: Int
) : (Any?) -> Any? {

    override fun invoke(connection: Any?): Any? {
        val db = connection as androidx.sqlite.SQLiteConnection
        val statement = db.prepare(sql)
        try {
            // Bind the query arguments
            bridge.getBindingFunction().invoke(statement)
            return if (statement.step()) {
                statement.getLong(0).toInt()
            } else {
                0
            }
        } finally {
            statement.close()
        }
    }
}
