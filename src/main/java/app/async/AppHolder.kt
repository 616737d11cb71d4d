package app.async

import kotlinx.coroutines.Job
import memory.MemoryMonitor

/** The process-wide memory monitor and the running XMLTV parse, which the monitor may cancel. */
object AppHolder {
    @JvmStatic
    lateinit var monitor: MemoryMonitor

    val memoryManager: MemoryMonitor get() = monitor

    @JvmStatic
    var parseJob: Job? = null
}
