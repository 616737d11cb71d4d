/*
 * Deletes cached series that are older than a retention window unless a favorite matches them. It
 * turns the policy's day count into a cutoff time and loads the stale series. It then puts the
 * names and stream ids of favorites typed "series" into one set and removes episodes, then
 * metadata, for each series that has no match, all on the IO dispatcher.
 */
package com.renvalor.debridxtreamiptv.features.seriesv2.worker

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerParameters
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import app.db.iptv.FavoriteDao
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retention.RetentionPolicy
import app.data.query.SeriesDao

class SeriesCachePruningWorker @AssistedInject constructor(
	@Assisted appContext: Context,
	@Assisted workerParams: WorkerParameters,
	private val seriesDao: SeriesDao,
	private val favoriteDao: FavoriteDao,
	private val retentionPolicy: RetentionPolicy,
) : CoroutineWorker(appContext, workerParams) {
	override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
		// Days become milliseconds: a 30-day window subtracts 30 × 86,400,000 = 2,592,000,000 ms
		// from now.
		val cutoff = System.currentTimeMillis() - retentionPolicy.seriesWindowDays * 24L * 60L * 60L * 1000L
		val staleSeries = seriesDao.getStaleSeries(cutoff)
		if (staleSeries.isEmpty()) return@withContext Result.success()

		val favorites = favoriteDao.getAll().filter { it.type == "series" }
		val favoriteTitles = buildSet {
			favorites.forEach {
				add(it.name)
				add(it.streamId)
			}
		}

		staleSeries.forEach { series ->
			val hasFavorite = series.seriesId in favoriteTitles || series.name in favoriteTitles
			if (!hasFavorite) {
				seriesDao.deleteEpisodesForSeries(series.seriesId)
				seriesDao.deleteSeriesMeta(series.seriesId)
			}
		}
		Result.success()
	}
}
