/*
 * Maps a license state onto the activation waiting screen. An active license starts the main
 * activity once, guarded by the activity's activationStarted flag, and then closes the activation
 * screen. A locked license shows a hint and sub text pair chosen by its denial reason. The pending
 * case is further split on the stored "doc_created" preference.
 */
package app.activation

import android.content.Intent
import android.widget.TextView
import app.dispatch2.ActiveLicense
import app.dispatch2.DenialReason
import app.dispatch2.LockedLicense
import app.dispatch2.LicenseState
import com.debridxtream.tv.R
import com.renvalor.debridxtreamiptv.ui.MainActivity
import com.renvalor.debridxtreamiptv.ui.licensing.ActivationActivity

/**
 * The activation screen state.
 */
object ActivationFlow {

    /**
     * Paints the activation waiting screen for a license state: a locked state updates
     * the hint copy, and an active state hands off to the main app exactly once.
     */
    fun showState(activity: ActivationActivity, hint: TextView, sub: TextView, state: LicenseState) {
        when (state) {
            is ActiveLicense -> {
                // The flag stays true once set, so repeated calls with an active state neither
                // start MainActivity again nor finish the activity twice.
                if (activity.activationStarted) return
                activity.activationStarted = true
                val i = Intent(activity, MainActivity::class.java)
                // CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity in the task and drops
                // the activities above it, instead of stacking a new copy.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
                activity.startActivity(i)
                // Finishing removes the activation screen, so going back does not return to it
                // after hand-off.
                activity.finish()
            }
            is LockedLicense -> when (state.reason) {
                // A missing "doc_created" preference reads as false, so a pending device shows the
                // registering text until that flag is stored as true.
                DenialReason.PENDING -> if (activity.manager.store.prefs.getBoolean("doc_created", false)) {
                    hint.text = hint.context.getString(R.string.ui_share_this_code_with_your)
                    sub.text = sub.context.getString(R.string.ui_waiting_for_activation)
                } else {
                    hint.text = hint.context.getString(R.string.c_registering_this_device)
                    sub.text = sub.context.getString(R.string.c_give_it_a_moment_then)
                }
                DenialReason.EXPIRED -> {
                    hint.text = hint.context.getString(R.string.c_your_subscription_has_expired)
                    sub.text = sub.context.getString(R.string.c_contact_your_provider_to_renew)
                }
                DenialReason.DEACTIVATED -> {
                    hint.text = hint.context.getString(R.string.c_this_device_is_deactivated)
                    sub.text = sub.context.getString(R.string.c_contact_your_provider_to_reactivate)
                }
                DenialReason.TRIAL_ENDED -> {
                    hint.text = hint.context.getString(R.string.c_your_free_trial_has_ended)
                    sub.text = sub.context.getString(R.string.c_share_this_code_with_your)
                }
                // LicenseManager.resolveLicenseState returns this reason when the grace window
                // since the last server check or first launch has lapsed.
                DenialReason.OFFLINE_TOO_LONG -> {
                    hint.text = hint.context.getString(R.string.c_please_connect_to_the_internet)
                    sub.text = sub.context.getString(R.string.c_this_device_needs_to_check)
                }
            }
        }
    }

}
