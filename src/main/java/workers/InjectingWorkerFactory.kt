package workers

import android.content.Context
import androidx.work.ListenableWorker
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import app.di.IndexedItem
import javax.inject.Provider

/**
 * Creates the app's workers from the component's worker factories, keyed by worker class name.
 * A class it has no factory for is left to WorkManager's default (null).
 */
class InjectingWorkerFactory(private val workerFactories: Map<String, Provider<*>>) : WorkerFactory() {
    override fun createWorker(
        appContext: Context,
        workerClassName: String,
        workerParameters: WorkerParameters,
    ): ListenableWorker? {
        val factory = workerFactories[workerClassName]?.get() as? IndexedItem ?: return null
        return factory.create(appContext, workerParameters)
    }
}
