package com.renvalor.debridxtreamiptv.worker

import kotlinx.coroutines.Dispatchers
import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import repository.XtreamRepository
import kotlinx.coroutines.withContext

/**
 * Background worker that syncs the series given by the "series_id" input
 * through the repository on the IO dispatcher.
 */
class SeriesSyncWorker(
    appContext: Context,
    workerParams: WorkerParameters,
    val repository: XtreamRepository
) : CoroutineWorker(appContext, workerParams) {
    override suspend fun doWork(): Result {
        val id = inputData.getString("series_id")

        // A missing "series_id" input returns Result.failure() without calling the repository.
        return if (id == null) {
            Result.failure()
        } else {
            withContext(Dispatchers.IO) {
                try {
                    val success = repository.syncSeriesDetail(id)

                    // The output data carries the same id that was given as input.
                    if (success != null) Result.success(workDataOf("series_id" to id)) else Result.failure()
                } catch (e: Exception) {
                    Result.failure()
                }
            }
        }
    }
}
