package repository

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
            repository.prefs.edit().putLong("epg_last_sync_time", System.currentTimeMillis()).apply()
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
}
