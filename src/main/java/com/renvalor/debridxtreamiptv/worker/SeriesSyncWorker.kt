package com.renvalor.debridxtreamiptv.worker

import am.d_2
import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import p5.r_2
import repository.XtreamRepository
import tl.withContext

/**
 * Background worker that syncs the series given by the "series_id" input
 * through the repository on the IO dispatcher.
 */
class SeriesSyncWorker(
    appContext: Context,
    workerParams: WorkerParameters,
    val repository: XtreamRepository
) : CoroutineWorker(appContext, workerParams) {
    override suspend fun d(): Result {
        val id = inputData.getString("series_id")

        // A missing "series_id" input returns r_2() without calling the repository.
        return if (id == null) {
            r_2()
        } else {
            withContext(d_2) {
                try {
                    val success = repository.syncSeriesDetail(id)

                    // The output data carries the same id that was given as input.
                    if (success) Result.success(workDataOf("series_id" to id)) else r_2()
                } catch (e: Exception) {
                    r_2()
                }
            }
        }
    }
}
