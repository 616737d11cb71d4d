/*
 * Turns each parsed EPG program into an EpgEntity stamped with the shared updatedAt and adds it to
 * the caller's batch list, writing that list through repo.epgDao once it reaches batchSize. The
 * caller owns batch and lastGcCheck, and must flush any entries left below batchSize after parsing
 * ends.
 */
package repository

import android.util.Log
import com.renvalor.debridxtreamiptv.data.local.entity.EpgEntity
import com.renvalor.debridxtreamiptv.data.model.EpgProgram
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import memory.MemoryLevel
import memory.MemoryMonitor

internal class EpgBatchCollector(
    private val lastGcCheck: Ref.LongRef,
    private val repo: XtreamRepository,
    private val batch: ArrayList<EpgEntity>,
    private val updatedAt: Long,
    private val batchSize: Int,
) : suspend (EpgProgram) -> Unit {
    override suspend fun invoke(program: EpgProgram) {
        repo.memoryMonitor.let { app ->
            // Check heap pressure at most every two seconds while parsing
            val now = System.currentTimeMillis()
            // lastGcCheck moves forward whether or not the level is critical: with it at 1000, a
            // program at 2500 skips the check and one at 3100 runs it.
            if (now - lastGcCheck.element > 2_000) {
                if (MemoryMonitor.currentLevel() == MemoryLevel.CRITICAL) {
                    Log.w("XtreamRepository", "App-heap high during EPG parse; requesting GC and continuing")
                    app.requestGc()
                }
                lastGcCheck.element = now
            }
        }
        batch.add(
            EpgEntity(
                channelId = program.channelId,
                start = program.start,
                stop = program.stop,
                title = program.title,
                description = program.desc,
                category = program.category,
                cachedAt = updatedAt
            )
        )
        if (batch.size >= batchSize) {
            // Insert the full batch in a write transaction
            val dao = repo.epgDao
            dao.insertAll(batch)
            // Clearing after the insert keeps the same entities from being written again with the
            // next batch.
            batch.clear()
            if (MemoryMonitor.currentLevel() == MemoryLevel.CRITICAL) {
                Log.w("XtreamRepository", "App-heap high after EPG batch insert; requesting GC and continuing")
                repo.memoryMonitor.requestGc()
            }
        }
        // Throws if the coroutine was cancelled, which stops the parse between programs.
        currentCoroutineContext().ensureActive()
    }
}
