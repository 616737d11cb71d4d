package com.renvalor.debridxtreamiptv

import android.content.Context
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.workDataOf
import app.db.iptv.FavoriteDao
import app.di.ApplicationComponent
import app.settings2.CredentialsPrefs
import com.renvalor.debridxtreamiptv.worker.SeriesSyncWorker
import repository.XtreamRepository

/**
 * When an account is stored, points the client at it and queues one sync of each favourite series
 * (input "series_id") so their seasons and episodes are fresh; a sync already queued is kept.
 */
object SeriesSyncStartup {
    suspend fun enqueueIfConfigured(context: Context) {
        val credentials = CredentialsPrefs(context)
        val url = credentials.getUrl()
        val username = credentials.getUsername()
        val password = credentials.getPassword()
        if (url.isNullOrBlank() || username.isNullOrBlank() || password == null) return
        val component = (context.applicationContext as MainApplication).generatedComponent() as ApplicationComponent
        // The workers run in this process before any screen may have pointed the client at the account.
        (component.xtreamRepositoryProvider.get() as XtreamRepository).loginIfNeeded(url, username, password)
        val favorites = (component.favoriteDaoProvider.get() as FavoriteDao).getAll().filter { it.type == "series" }
        val constraints = Constraints(requiredNetworkType = NetworkType.CONNECTED)
        val workManager = WorkManager.getInstance(context)
        for (favorite in favorites) {
            val request = OneTimeWorkRequestBuilder<SeriesSyncWorker>()
                .setInputData(workDataOf("series_id" to favorite.streamId))
                .setConstraints(constraints)
                .build()
            workManager.enqueueUniqueWork("series_sync_${favorite.streamId}", ExistingWorkPolicy.KEEP, request)
        }
    }
}
