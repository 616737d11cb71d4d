/*
 * Logs heap usage under a caller-given tag and publishes it in a shared state flow. Each call
 * keeps the operation fields of the current metrics and replaces only the three memory fields.
 */
package app.focus;

import android.util.Log;

import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

public abstract class PerformanceMonitor {
    /**
     * Starts with every metric at zero and an empty last-operation name.
     */
    public static final MutableStateFlow<PerformanceMetrics> state = StateFlowKt.MutableStateFlow(new PerformanceMetrics(0, 0, 0, 0, "", 0, 0, 0, 0));

    public static void logMemory(final String tag) {
        final Runtime runtime = Runtime.getRuntime();
        // Heap in use is total minus free, divided by 1048576 to get whole MiB, rounded down.
        final long usedMemory = (runtime.totalMemory() - runtime.freeMemory()) / 1048576;
        final long maxMemory = runtime.maxMemory() / 1048576;
        // Integer percentage: for example, 150 MiB used of 512 gives 15000 / 512 = 29.
        final long percentage = (usedMemory * 100) / maxMemory;

        Log.d("PerformanceMonitor", "Memory [" + tag + "]: " + usedMemory + "MB / " + maxMemory + "MB (" + percentage + "%)");

        if (usedMemory > 200) {
            Log.w("PerformanceMonitor", "⚠️ High memory usage: " + usedMemory + "MB");
        }

        final PerformanceMetrics prevMetrics = state.getValue();
        // Copies every operation field from the current value so that only memory usage changes.
        // The MiB values are narrowed to int.
        final PerformanceMetrics newMetrics = new PerformanceMetrics(prevMetrics.getOperationCount(), prevMetrics.getTotalOperationDuration(), prevMetrics.getAverageOperationDuration(), prevMetrics.getSlowOperations(), prevMetrics.getLastOperation(), prevMetrics.getLastOperationDuration(), (int) usedMemory, (int) maxMemory, (int) percentage);
        state.setValue(newMetrics);
    }
}
