/*
 * Application entry point: on creation it builds a worker factory from the dependency component
 * and gives it to WorkManager through its configuration. It then installs a crash handler, applies
 * the stored diagnostics choice and the guide-sync schedule, and starts three startup tasks on a
 * background scope. The factory must be set in onCreate before WorkManager reads
 * workManagerConfiguration.
 */
package com.renvalor.debridxtreamiptv

import android.app.Application
import android.util.Log
import com.google.common.collect.ImmutableMap
import androidx.work.Configuration
import crash.CrashHandler
import app.di.ApplicationComponent
import app.di.EdgeToEdgeLifecycleCallbacks
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import dagger.hilt.android.internal.managers.ApplicationComponentManager
import dagger.hilt.internal.GeneratedComponentManager
import suppliers.AppComponentSupplier
import app.utils.AppPrefs
import app.epg.EpgSyncScheduler
import workers.InjectingWorkerFactory

class MainApplication : Application(), Configuration.Provider, GeneratedComponentManager<Any> {

    /**
     * Null until injectAndCreate runs; workManagerConfiguration dereferences it with !!, so it
     * throws if WorkManager is initialised before onCreate.
     */
    @JvmField
    var workerFactory: InjectingWorkerFactory? = null

    /**
     * Makes injectAndCreate query the component and build the factory at most once, even if it is
     * called again.
     */
    @JvmField
    var injected = false

    @JvmField
    val componentManager = ApplicationComponentManager(AppComponentSupplier(this, 16))

    /**
     * SupervisorJob lets one failed startup coroutine end without cancelling its siblings, and
     * Dispatchers.IO keeps that work off the main thread.
     */
    @JvmField
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    // Builds the worker factory once from the component's worker providers, then runs the platform onCreate.
    fun injectAndCreate() {
        if (!injected) {
            injected = true
            val app = componentManager.generatedComponent() as ApplicationComponent
            // Keys are fully qualified worker class names, each paired with the component's entry
            // for that worker; Guava's ImmutableMap.of rejects duplicate keys.
            workerFactory = InjectingWorkerFactory(
                ImmutableMap.of(
                    "com.renvalor.debridxtreamiptv.worker.EpgSyncWorker", app.epgSyncWorker,
                    "com.renvalor.debridxtreamiptv.features.seriesv2.worker.SeriesCachePruningWorker", app.seriesCachePruningWorker,
                    "com.renvalor.debridxtreamiptv.worker.SeriesSyncWorker", app.seriesSyncWorker,
                )
            )
        }
        super.onCreate()
    }

    override fun generatedComponent(): Any = componentManager.generatedComponent()

    // WorkManager initialises on demand from this configuration, so the app's workers are built
    // by the factory above.
    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().setWorkerFactory(workerFactory!!).build()

    override fun onCreate() {
        injectAndCreate()
        Thread.setDefaultUncaughtExceptionHandler(CrashHandler(this))

        val diagPrefs = applicationContext.getSharedPreferences("iptv_settings", MODE_PRIVATE)
        // Diagnostics stay off until the user has answered: answered=false gives false whatever is
        // stored, while answered=true with no stored choice gives true.
        val anyoneAnswered = diagPrefs.getBoolean("diagnostics_answered", false)
        AppPrefs.setDiagnosticsEnabled(
            this,
            anyoneAnswered && diagPrefs.getBoolean("diagnostics_enabled", true)
        )
        registerActivityLifecycleCallbacks(EdgeToEdgeLifecycleCallbacks())
        // The periodic guide sync with the stored settings; a schedule already there is kept (updated).
        EpgSyncScheduler.updateSchedule(this, AppPrefs.defaultPreferences(this))

        // The three launches run concurrently in no set order; each one logs its own exception, so
        // a failure neither cancels the others nor reaches the handler set above.
        scope.launch {
            try {
                GlobalDatabaseStartup.prepare(this@MainApplication)
            } catch (e: Exception) {
                Log.e("MainApplication", "Failed to open global database", e)
            }
        }

        scope.launch {
            try {
                SeriesCachePruningStartup.enqueue(this@MainApplication)
            } catch (e: Exception) {
                Log.e("MainApplication", "Failed to enqueue series cache pruning worker", e)
            }
        }

        scope.launch {
            try {
                SeriesSyncStartup.enqueueIfConfigured(this@MainApplication)
            } catch (e: Exception) {
                Log.e("MainApplication", "Failed to enqueue series sync worker", e)
            }
        }
    }
}
