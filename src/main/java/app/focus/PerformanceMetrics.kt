/*
 * Immutable snapshot of operation counts and durations, slow operations, the last operation, and
 * memory in megabytes and percent.
 */
package app.focus

data class PerformanceMetrics(
    val operationCount: Long,
    val totalOperationDuration: Long,
    val averageOperationDuration: Long,
    val slowOperations: Int,
    val lastOperation: String,
    val lastOperationDuration: Long,
    val currentMemoryMB: Int,
    val maxMemoryMB: Int,
    val memoryUsagePercent: Int
)
