/*
 * Cancels the running EPG parse job when a memory callback reports CRITICAL and the memory
 * manager's current level is still CRITICAL.
 */
package app.async

import android.util.Log
import memory.MemoryLevel

object EpgMemoryGuard : memory.MemoryMonitor.Listener {
    override fun cancelOnCriticalMemory(level: MemoryLevel) {
        if (level == MemoryLevel.CRITICAL && AppHolder.memoryManager.currentLevel() == MemoryLevel.CRITICAL) {
            Log.w("EpgParser", "App-heap critical, cancelling EPG parsing")
            // Does nothing when no parse job is set.
            AppHolder.parseJob?.cancel()
        }
    }
}
