package app.focus;

import android.util.Log;

import app.stream.l1_2;
import app.stream.z0_2;

public abstract class PerformanceMonitor {
    public static final l1_2 state = z0_2.c(new PerformanceMetrics(0, 0, 0, 0, "", 0, 0, 0, 0));

    public static void logMemory(final String tag) {
        final Runtime runtime = Runtime.getRuntime();
        // 1048576 bytes is one MiB, and integer division truncates. For example, 150 MB used of a
        // 512 MB maximum gives 29%.
        final long usedMemory = (runtime.totalMemory() - runtime.freeMemory()) / 1048576;
        final long maxMemory = runtime.maxMemory() / 1048576;
        final long percentage = (usedMemory * 100) / maxMemory;

        Log.d("PerformanceMonitor", "Memory [" + tag + "]: " + usedMemory + "MB / " + maxMemory + "MB (" + percentage + "%)");

        // The warning fires only strictly above 200 MB.
        if (usedMemory > 200) {
            Log.w("PerformanceMonitor", "⚠️ High memory usage: " + usedMemory + "MB");
        }

        final PerformanceMetrics prevMetrics = (PerformanceMetrics) state.j();
        // Copies the previous metrics and replaces only the three memory fields.
        final PerformanceMetrics newMetrics = new PerformanceMetrics(prevMetrics.operationCount, prevMetrics.totalOperationDuration, prevMetrics.averageOperationDuration, prevMetrics.slowOperations, prevMetrics.lastOperation, prevMetrics.lastOperationDuration, (int) usedMemory, (int) maxMemory, (int) percentage);
        state.l(null, newMetrics);
    }
}
