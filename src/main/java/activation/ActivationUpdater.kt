package activation

import android.widget.TextView
import app.activation.ActivationFlow
import com.renvalor.debridxtreamiptv.ui.licensing.ActivationActivity
import kotlinx.coroutines.CoroutineScope

/** Keeps the activation screen in step with the licence: each state goes to [ActivationFlow.showState]. */
class ActivationUpdater(
    private val activity: ActivationActivity,
    private val hint: TextView,
    private val sub: TextView
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        activity.manager.statusFlow.collect { ActivationFlow.showState(activity, hint, sub, it) }
    }
}
