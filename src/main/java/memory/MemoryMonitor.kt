/*
 * Ranks heap pressure from the Java runtime's figures and tells listeners when the rank changes.
 * The companion's currentLevel does the ranking, usage turns the same figures into megabytes, and
 * poll compares each reading with lastLevel so listeners hear only changes, not repeats.
 * getInstance keeps one monitor per process.
 */
package memory

import android.content.Context
import android.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Watches the app heap: [poll] measures the level every few seconds while [monitorJob] runs and
 * [drain] hands each change to the [listeners] (the EPG parse cancels itself on CRITICAL).
 */
class MemoryMonitor private constructor(val context: Context) {
    /** Told of each new level. */
    fun interface Listener {
        fun cancelOnCriticalMemory(level: MemoryLevel)
    }

    /**
     * Copy-on-write, so a listener may be added or removed while drain iterates over the list.
     */
    @JvmField
    val listeners: MutableList<Listener> = CopyOnWriteArrayList()

    @JvmField
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    @JvmField
    var monitorJob: Job? = null
    /**
     * Starts at NORMAL, so a first reading of NORMAL notifies no one, while a first reading of
     * HIGH does.
     */
    private var lastLevel = MemoryLevel.NORMAL

    fun currentLevel(): MemoryLevel = Companion.currentLevel()

    fun usage(): MemoryUsage {
        val rt = Runtime.getRuntime()
        val used = rt.totalMemory() - rt.freeMemory()
        // Each figure is truncated to whole megabytes, and free is max minus used: 200 MB max with
        // 150.5 MB used gives 200, 150 and 49.
        return MemoryUsage(rt.maxMemory() / MB, used / MB, (rt.maxMemory() - used) / MB, currentLevel())
    }

    fun requestGc() {
        Log.d("MemoryManager", "GC requested at " + usage().usedMemoryMB + " MB")
        System.gc()
    }

    /** Measures until the scope ends, passing each change of level to [drain]. */
    suspend fun poll() {
        while (scope.isActive) {
            val level = currentLevel()
            if (level != lastLevel) {
                lastLevel = level
                drain(level)
            }
            delay(POLL_MS)
        }
    }

    fun drain(level: MemoryLevel) {
        for (listener in listeners) listener.cancelOnCriticalMemory(level)
    }

    companion object {
        private const val MB = 1024L * 1024L
        private const val POLL_MS = 5_000L

        @Volatile
        private var instance: MemoryMonitor? = null

        fun create(context: Context): MemoryMonitor = MemoryMonitor(context.applicationContext ?: context)

        /**
         * Double-checked locking: once the instance exists, the context of any later call is
         * ignored.
         */
        fun getInstance(context: Context): MemoryMonitor =
            instance ?: synchronized(this) { instance ?: create(context).also { instance = it } }

        fun currentLevel(): MemoryLevel {
            val rt = Runtime.getRuntime()
            // Used memory set against the heap ceiling: 180 MB used of 256 MB max gives about
            // 0.70, which is MODERATE.
            val ratio = (rt.totalMemory() - rt.freeMemory()).toDouble() / rt.maxMemory()
            return when {
                ratio < 0.60 -> MemoryLevel.NORMAL
                ratio < 0.75 -> MemoryLevel.MODERATE
                ratio < 0.90 -> MemoryLevel.HIGH
                else -> MemoryLevel.CRITICAL
            }
        }
    }
}
