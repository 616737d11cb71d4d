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

/**
 * When a server is configured, queues one sync of each favourite series (input "series_id") so
 * their seasons and episodes are fresh; a sync already queued for a series is kept.
 */
object SeriesSyncStartup {
    suspend fun enqueueIfConfigured(context: Context) {
        val credentials = CredentialsPrefs(context)
        if (credentials.getUrl().isNullOrBlank() || credentials.getUsername().isNullOrBlank()) return
        val component = (context.applicationContext as MainApplication).generatedComponent() as ApplicationComponent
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
