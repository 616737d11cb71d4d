package com.renvalor.debridxtreamiptv

import android.content.Context
import app.di.ApplicationComponent
import com.renvalor.debridxtreamiptv.data.local.AppDatabase

/**
 * Opens the app database the DI graph holds (the file of the active server), so its migrations run
 * at start, off the main thread, rather than on the first screen that reads it.
 */
object GlobalDatabaseStartup {
    fun prepare(context: Context) {
        val component = (context.applicationContext as MainApplication).generatedComponent() as ApplicationComponent
        val database = component.appDatabaseProvider.get() as AppDatabase
        database.openHelper.writableDatabase
    }
}
