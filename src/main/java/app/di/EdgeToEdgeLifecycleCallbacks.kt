/*
 * Gives every newly created activity, except the player and trailer screens, an InsetsHandler as
 * the window-insets listener on its content view, then asks for insets to be applied. All other
 * lifecycle callbacks do nothing.
 */
package app.di

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.view.View
import com.renvalor.debridxtreamiptv.player.stabilized.PlayerActivity
import com.renvalor.debridxtreamiptv.ui.trailer.TrailerActivity
import insets.InsetsHandler
import androidx.core.view.ViewCompat

/**
 * Installs a window-insets listener on the content view of every created
 * activity except [PlayerActivity] and [TrailerActivity].
 */
class EdgeToEdgeLifecycleCallbacks : Application.ActivityLifecycleCallbacks {

    override fun onActivityCreated(activity: Activity, bundle: Bundle?) {
        // These two activities return before any listener is set, so their content views get no
        // handler from this class.
        if (activity is PlayerActivity || activity is TrailerActivity) return

        activity.findViewById<View>(android.R.id.content)?.let { contentView ->
            val insetsHandler = InsetsHandler(9)
            ViewCompat.setOnApplyWindowInsetsListener(contentView, insetsHandler)
            // Asking for insets right away makes the new listener run on the next insets pass
            // instead of waiting for some later layout change.
            contentView.requestApplyInsets()
        }
    }

    override fun onActivityStarted(activity: Activity) { }
    override fun onActivityResumed(activity: Activity) { }
    override fun onActivityPaused(activity: Activity) { }
    override fun onActivityStopped(activity: Activity) { }
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) { }
    override fun onActivityDestroyed(activity: Activity) { }


}
