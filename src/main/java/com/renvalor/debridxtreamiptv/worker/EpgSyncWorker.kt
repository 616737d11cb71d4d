package com.renvalor.debridxtreamiptv.worker

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import app.settings2.CredentialsPrefs
import repository.XtreamRepository

/**
 * Periodic worker (scheduled by EpgSyncScheduler) that refreshes the programme guide of the stored
 * account through the repository; no account is a failure, any other failure asks WorkManager to
 * retry with its backoff.
 */
class EpgSyncWorker(
    appContext: Context,
    workerParams: WorkerParameters,
    val repository: XtreamRepository
) : CoroutineWorker(appContext, workerParams) {
    override suspend fun doWork(): Result {
        val credentials = CredentialsPrefs(applicationContext)
        val url = credentials.getUrl()
        val username = credentials.getUsername()
        val password = credentials.getPassword()
        if (url.isNullOrBlank() || username.isNullOrBlank() || password == null) return Result.failure()
        return try {
            // A process started for this work has no session yet: point the client at the account.
            repository.loginIfNeeded(url, username, password)
            val count = repository.epgRepository.sync()
            Result.success(workDataOf("programmes" to count))
        } catch (e: Exception) {
            Result.retry()
        }
    }
}
