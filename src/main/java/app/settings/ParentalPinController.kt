/*
 * Runs the parental-control settings rows. toggle enables the adult filter at once when a PIN
 * exists and prompts for a new PIN when none does. Turning the filter off first needs the current
 * PIN. forgotPin clears the PIN once the user types the stored account credential. Prompts go
 * through Timestamp.show with ParentalPinHandler callbacks that call back into parental, showToast
 * and onDone, sharing parental's prefs keys and session deadline with PinDialogListener.
 */
package app.settings

import android.content.Context
import android.os.SystemClock
import android.text.InputType
import android.util.Log
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import app.home.focus.DelayedEnableAction
import app.settings2.CredentialsPrefs
import app.util2.AdultFilter
import com.debridxtream.tv.R

/**
 * Drives the parental PIN rows in Settings: turning the adult filter on and off,
 * PIN recovery and the toasts that report each step.
 */
internal class ParentalPinController(
    @JvmField val context: Context,
    @JvmField val parental: AdultFilter,
    @JvmField val onDone: () -> Any,
) {
    /** Shows the PIN-recovery dialog and performs the reset on confirm. */
    fun forgotPin() {
        val appContext = context.applicationContext
        // A missing credential becomes an empty string, so null and blank both end recovery with a
        // toast before any dialog is built.
        val credential = CredentialsPrefs(appContext).credential().orEmpty()
        if (credential.isBlank()) {
            showToast(R.string.s_pin_reset_unavailable)
            return
        }
        val input = EditText(context).apply {
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            hint = context.getString(R.string.s_pin_reset_hint)
        }
        // This converts 20 dp to pixels, so at density 2.0 the field gets 40 px at the sides and
        // 20 px above and below.
        val padding = input.resources.displayMetrics
            .let { (20 * it.density).toInt() }
        input.setPadding(padding, padding / 2, padding, padding / 2)
        val dialog = AlertDialog.Builder(context)
            .setTitle(R.string.s_pin_reset_title)
            .setMessage(R.string.s_pin_reset_message)
            .setView(input)
            .setPositiveButton(R.string.s_pin_reset_confirm, PinDialogListener(0, input, this, credential))
            .setNegativeButton(android.R.string.cancel, null)
            .create()
        dialog.show()
        // Buttons exist only after show(), and if none is returned the method stops without
        // disabling it.
        val positive = dialog.getButton(AlertDialog.BUTTON_POSITIVE) ?: return
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE)
        // The confirm button stays disabled for a moment after the dialog opens.
        positive.isEnabled = false
        val uptimeMillis = SystemClock.uptimeMillis()
        positive.postDelayed(DelayedEnableAction(uptimeMillis, positive), 700L)
    }

    /** Toggle behaviour: turning on sets a PIN (if none); off needs the PIN. */
    fun toggle(wantEnabled: Boolean) {
        Log.i(
            "ParentalRows",
            "toggle: wanted=$wantEnabled enabled=${parental.isEnabled()}",
        )
        // A request that matches the current state does nothing, and onDone is not called.
        if (wantEnabled == parental.isEnabled()) return
        if (wantEnabled) {
            // With a PIN already stored, enabling asks for nothing and only writes the flag.
            if (parental.hasPin()) {
                parental.prefs().edit().putBoolean("enabled", true).apply()
                showToast(R.string.s_pin_saved)
                onDone()
            } else {
                // onDone runs as soon as the prompt opens, and handler kind 1 calls it again after
                // saving the PIN.
                Timestamp.show(
                    context,
                    R.string.s_pin_set_title,
                    null,
                    NewPinStep(context, ParentalPinHandler(this, 1), PinFlowAction(this, 0), 0),
                )
                onDone()
            }
        } else {
            // Kind 5 reaches the handler's else branch, which checks the PIN before clearing the
            // flag; the forgot action opens forgotPin.
            Timestamp.show(
                context,
                R.string.s_pin_current_title,
                ForgotPinAction(1, this),
                ParentalPinHandler(this, 5),
            )
            onDone()
        }
    }

    fun showToast(resId: Int) =
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show()
}
