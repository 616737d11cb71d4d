/*
 * Reads and writes the epg table through Room, running each call with performSuspending on the
 * shared database. Reads run read-only without a transaction, while inserts and deletes run
 * writable inside a transaction. The two range queries build their SQL by hand, adding one
 * placeholder per channel id, then pass the text, the ids and the times to EpgRangeQuery. The
 * other calls pass their arguments to EpgMaintenanceQuery or CachedEntityQuery with a numeric
 * code, or insert through cache.
 */
package app.db.iptv

import com.renvalor.debridxtreamiptv.data.local.entity.EpgEntity

class EpgDao2(private val database: androidx.room.RoomDatabase) : EpgDao {
    private val cache = CastMember(2)

    override suspend fun deleteExpired(time: Long) {
        androidx.room.util.performSuspending(database, false, true, EpgMaintenanceQuery(0, time))
    }

    /**
     * A program counts as current when start <= time and stop > time, so the same time fills both
     * placeholders; at 11:00 a 10:00–11:00 program drops out and the one starting at 11:00
     * matches.
     */
    override suspend fun getCurrentPrograms(channelIds: List<String>, time: Long): List<EpgEntity> {
        // Build the initial part of the query string
        val sb = StringBuilders.startingWith("\n        SELECT * FROM epg \n        WHERE channelId IN (")
        val size = channelIds.size

        // Append the IN clause placeholders
        androidx.room.util.appendPlaceholders(sb, size)

        // Append logic for time comparison
        sb.append(") ")
        sb.append("\n")
        sb.append("        AND start <= ")
        TextAppender.append(sb, "?", " ", "\n", "        AND stop > ")
        sb.append("?").append("\n").append("    ")

        // Create the query statement
        val query = EpgRangeQuery(sb.toString(), channelIds, size, time, time)

        // Execute
        return androidx.room.util.performSuspending(database, true, false, query)
    }

    /**
     * Keeps programs that overlap the window (stop > startTime and start < endTime), so for
     * 10:00–11:00 a 09:30–10:15 program is kept but one ending exactly at 10:00 is not.
     */
    override suspend fun getProgramsInRange(channelIds: List<String>, startTime: Long, endTime: Long): List<EpgEntity> {
        // Build the SQL query with placeholders for IN clause and time parameters
        val sb = StringBuilders.startingWith("\n        SELECT * FROM epg\n        WHERE channelId IN (")
        val size = channelIds.size

        // Append the "?" placeholders for the IN clause
        androidx.room.util.appendPlaceholders(sb, size)

        sb.append(")")
        sb.append("\n")
        sb.append("        AND stop > ")
        TextAppender.append(sb, "?", "\n", "        AND start < ", "?")

        // Complete the query, ordered by channel then start
        val sqlTemplate = TextFormatter.appendAndBuild(sb, "\n", "        ORDER BY channelId ASC, start ASC", "\n", "    ")

        // Create the query execution target
        val queryTarget = EpgRangeQuery(sqlTemplate, channelIds, size, startTime, endTime)

        // Execute the read-only query
        return androidx.room.util.performSuspending(database, true, false, queryTarget)
    }

    override suspend fun insertAll(programs: List<EpgEntity>) {
        // The whole list goes in within one transaction, so a failure partway rolls back the
        // batch.
        androidx.room.util.performSuspending(database, false, true) { connection -> cache.insert(connection, programs) }
    }

    /**
     * These three calls pass the same string-and-time pair and differ only in the code given to
     * CachedEntityQuery.
     */
    @Suppress("UNCHECKED_CAST")
    override suspend fun searchPrograms(query: String, now: Long): List<EpgEntity> =
        androidx.room.util.performSuspending(database, true, false, CachedEntityQuery(query, now, 2)) as List<EpgEntity>

    override suspend fun getNextProgram(channelId: String, now: Long): EpgEntity? =
        androidx.room.util.performSuspending(database, true, false, CachedEntityQuery(channelId, now, 3)) as EpgEntity?

    override suspend fun getCurrentProgram(channelId: String, now: Long): EpgEntity? =
        androidx.room.util.performSuspending(database, true, false, CachedEntityQuery(channelId, now, 4)) as EpgEntity?

    override suspend fun deleteOlderGenerations(generation: Long) {
        // Uses code 1 where deleteExpired uses code 0, with the generation in place of a time.
        androidx.room.util.performSuspending(database, false, true, EpgMaintenanceQuery(1, generation))
    }
}
