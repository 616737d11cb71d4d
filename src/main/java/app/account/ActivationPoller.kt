package app.account

import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.google.firebase.firestore.ListenerRegistration

/**
 * The phone-pairing wait of the login screen: the overlay [view] with its [statusView], the listener on the
 * pairing document and the pending poll. [onActivated] hands over to the login screen once pairing is done.
 */
class ActivationPoller(
    val view: View,
    val statusView: TextView,
    private val activated: Runnable
) {
    val handler = Handler(Looper.getMainLooper())

    /** The next poll, posted on [handler]. */
    var runnable: Runnable = Runnable { }

    /** Set once a completed pairing was handled. */
    var finished = false

    /** The listener on device_codes/{code}. */
    var listener: ListenerRegistration? = null

    fun stop() {
        listener?.remove()
        listener = null
        handler.removeCallbacks(runnable)
    }

    fun onActivated() = activated.run()
}
