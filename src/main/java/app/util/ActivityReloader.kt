package app.util

import android.app.Activity
import android.content.Intent

/** Starts [Activity] afresh (new task, the old one closed), so it rebuilds from the stored settings. */
object ActivityReloader {
    @JvmStatic
    fun reload(activity: Activity) {
        val intent = Intent(activity, activity.javaClass)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        activity.startActivity(intent)
        activity.finish()
    }
}
