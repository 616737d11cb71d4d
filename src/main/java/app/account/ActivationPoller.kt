package app.account

import android.animation.Animator
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.google.firebase.firestore.FirebaseFirestore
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

    val firestore: FirebaseFirestore = FirebaseFirestore.getInstance()

    /** Set when the wait is abandoned: the status messages stop turning. */
    var cancelled = false

    /** The waiting messages shown in turn in [statusView], and the one showing. */
    var messages: Array<String> = emptyArray()
    var messageIndex = 0

    /** Animations of the overlay, started when it shows. */
    lateinit var fadeAnimator: Animator
    lateinit var pulseAnimator: Animator

    /** Runs a moment after the overlay shows. */
    var hideRunnable: Runnable = Runnable { }

    /** Turns the waiting messages (see RetryPayloadRunnable). */
    val postHandler = Handler(Looper.getMainLooper())

    fun stop() {
        listener?.remove()
        listener = null
        handler.removeCallbacks(runnable)
        postHandler.removeCallbacksAndMessages(null)
    }

    fun onActivated() = activated.run()
}
