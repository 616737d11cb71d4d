package crash

import android.content.Context
import android.util.Log
import app.utils.AppPrefs
import java.io.File

/**
 * Process-wide handler for uncaught exceptions: when diagnostics are on it appends the crash to
 * crash.log in the app's files, then hands the exception to the handler that was set before.
 */
class CrashHandler(context: Context) : Thread.UncaughtExceptionHandler {
    private val appContext = context.applicationContext
    private val previous = Thread.getDefaultUncaughtExceptionHandler()

    override fun uncaughtException(thread: Thread, error: Throwable) {
        if (AppPrefs.diagnosticsEnabled) {
            runCatching {
                File(appContext.filesDir, "crash.log")
                    .appendText("${System.currentTimeMillis()} ${thread.name}\n${Log.getStackTraceString(error)}\n")
            }
        }
        previous?.uncaughtException(thread, error)
    }
}
