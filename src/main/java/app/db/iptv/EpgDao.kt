package app.db.iptv

import com.renvalor.debridxtreamiptv.data.local.entity.EpgEntity

/** The programme guide DAO (table epg), implemented by [EpgDao2]. Times are epoch ms. */
interface EpgDao {
    /** Removes the programmes that ended before [time]. */
    suspend fun deleteExpired(time: Long)

    /** The programmes of these channels on air at [time] (start <= time < stop). */
    suspend fun getCurrentPrograms(channelIds: List<String>, time: Long): List<EpgEntity>

    /** The programmes of these channels overlapping [startTime, endTime), by channel then start. */
    suspend fun getProgramsInRange(channelIds: List<String>, startTime: Long, endTime: Long): List<EpgEntity>

    suspend fun insertAll(programs: List<EpgEntity>)

    /** Programmes not yet ended at [now] whose title or description contains [query]; at most 50. */
    suspend fun searchPrograms(query: String, now: Long): List<EpgEntity>

    /** The first programme of [channelId] starting after [now], or null. */
    suspend fun getNextProgram(channelId: String, now: Long): EpgEntity?

    /** The programme of [channelId] on air at [now], or null. */
    suspend fun getCurrentProgram(channelId: String, now: Long): EpgEntity?

    /** Removes the programmes written by syncs older than [generation] (their cachedAt). */
    suspend fun deleteOlderGenerations(generation: Long)
}
