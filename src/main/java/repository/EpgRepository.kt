package repository

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import app.async.AppHolder
import app.async.EpgParser
import app.result.Error
import app.result.Result
import app.result.ResultSuccess
import com.renvalor.debridxtreamiptv.data.local.entity.EpgEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import java.io.IOException
import kotlin.jvm.internal.Ref

/**
 * The XMLTV guide: xmltv.php is streamed through [EpgParser] into the epg table in batches
 * ([EpgBatchCollector]); a run's programmes carry one generation, and older generations and
 * programmes ended a day ago are removed.
 */
class EpgRepository(private val repository: XtreamRepository) {
    private val mutex = Mutex()

    /** The last sync time is kept in "epg_prefs" (the player's guide reads it there too). */
    private val store: SharedPreferences get() = repository.context.getSharedPreferences("epg_prefs", Context.MODE_PRIVATE)

    /**
     * Downloads xmltv.php and streams it into the epg table in batches. The programmes of this run
     * carry one generation (its start time); once the parse gave any, the older generations go.
     * Programmes that ended more than 24 hours ago are purged. Returns the count parsed.
     */
    suspend fun sync(batchSize: Int = 500): Int = mutex.withLock {
        withContext(Dispatchers.IO) {
            val session = repository.sessionInfo.takeIf { it.apiService != null } ?: throw IOException("Not signed in")
            val response = session.apiService!!.getXmltv(session.username, session.password)
            val body = response.body()
            if (!response.isSuccessful || body == null) throw IOException("XMLTV download failed (HTTP " + response.code() + ")")
            val generation = System.currentTimeMillis()
            val pending = ArrayList<EpgEntity>(batchSize)
            val parsed = coroutineScope {
                AppHolder.parseJob = coroutineContext[kotlinx.coroutines.Job]
                body.charStream().buffered().use { reader ->
                    val collector = EpgBatchCollector(Ref.LongRef(), repository, pending, generation, batchSize)
                    EpgParser.parse(EpgParser.createParser(reader)) { collector.invoke(it) }
                }
            }
            AppHolder.parseJob = null
            if (pending.isNotEmpty()) repository.epgDao.insertAll(pending)
            if (parsed > 0) {
                androidx.room.util.performSuspending(repository.databaseHolder.database, false, true) { conn ->
                    conn.prepare("DELETE FROM epg WHERE cachedAt < ?").use { st ->
                        st.bindLong(1, generation)
                        st.step()
                    }
                }
            } else {
                Log.w("XtreamRepository", "EPG parse produced 0 programs; keeping previous generation")
            }
            repository.epgDao.deleteExpired(System.currentTimeMillis() - 86_400_000L)
            if (parsed > 0) store.edit().putLong(PREF_EPG_LAST_SYNC_TIME, System.currentTimeMillis()).apply()
            parsed
        }
    }

    /** [sync] as a result: the programme count, or the failure. */
    suspend fun syncEpg(): Result<Int> = try {
        ResultSuccess(sync())
    } catch (e: kotlinx.coroutines.CancellationException) {
        throw e
    } catch (e: Exception) {
        Log.e("XtreamRepository", "EPG sync failed", e)
        Error(e)
    }

    /**
     * Syncs when the EPG table is empty, whatever the timestamp says, or when the last sync is
     * older than `maxAgeMillis`. Returns true only when the sync reported more than 0 items.
     */
    suspend fun syncEpgIfStale(maxAgeMillis: Long): Boolean {
        val prefs = store as SharedPreferences
        val lastSyncTime = prefs.getLong(PREF_EPG_LAST_SYNC_TIME, 0L)
        val now = System.currentTimeMillis()
        val epgCount = androidx.room.util.performSuspending(repository.databaseHolder.database, true, false) { conn ->
            conn.prepare("SELECT COUNT(*) FROM epg").use { st -> st.step(); st.getLong(0) }
        }
        if (epgCount.toInt() != 0 && now - lastSyncTime <= maxAgeMillis) {
            return false
        }
        val result = syncEpg()
        var synced = false
        // The timestamp moves only on a successful sync with a positive count, so an empty result
        // is retried on the next call.
        if (result is ResultSuccess && (result.value as Number).toInt() > 0) {
            prefs.edit().putLong(PREF_EPG_LAST_SYNC_TIME, System.currentTimeMillis()).apply()
            synced = true
        }
        return synced
    }

    companion object {
        private const val PREF_EPG_LAST_SYNC_TIME = "last_sync_time"

        /** How old the guide may be when a live screen opens: the periodic sync's default interval (6 h). */
        const val STALE_AFTER_MS = 21_600_000L
    }
}
