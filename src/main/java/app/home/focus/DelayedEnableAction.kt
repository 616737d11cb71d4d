package app.home.focus

import android.view.View

/**
 * Enables [button] when run: posted after a dialog opens so the key press that opened it cannot
 * confirm at once. [postedAt] is the uptime at which it was posted.
 */
class DelayedEnableAction(val postedAt: Long, val button: View) : Runnable {
    override fun run() {
        button.isEnabled = true
    }
}
