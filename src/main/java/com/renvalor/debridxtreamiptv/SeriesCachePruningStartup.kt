/*
 * Registers the pruning worker as unique periodic work under one fixed name, so calling enqueue
 * again, such as on each app start, still leaves a single schedule.
 */
package com.renvalor.debridxtreamiptv

import android.content.Context
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import com.renvalor.debridxtreamiptv.features.seriesv2.worker.SeriesCachePruningWorker
import java.util.concurrent.TimeUnit

/**
 * Schedules the daily pruning of cached series; an existing schedule is kept.
 */
object SeriesCachePruningStartup {
    fun enqueue(context: Context) {
        // One-day interval; no constraints are set, so a pass may run with no network.
        val request = PeriodicWorkRequestBuilder<SeriesCachePruningWorker>(1, TimeUnit.DAYS).build()
        WorkManager.getInstance(context).enqueueUniquePeriodicWork(
            "series_cache_pruning",
            ExistingPeriodicWorkPolicy.KEEP,
            request,
        )
    }
}
