/*
 * Handles the login screen's clicks, choosing an action by the id fixed at construction and
 * working on views and state held by the LoginFragment. Ids 0 to 2 reopen the account form, toggle
 * password visibility or start pairing. Any other id opens the pairing overlay: it reads the
 * activation code, shows it as text and as a QR code for the companion setup URL, fades the
 * overlay in, writes a waiting document for the code to Firestore and keeps the snapshot listener
 * on the poller.
 */
package app.setup

import android.content.Context
import android.graphics.Bitmap
import android.text.method.PasswordTransformationMethod
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.TextView
import app.account.RetryPayloadRunnable
import app.dispatch2.LicenseManager
import app.dispatch2.LicenseSnapshotListener
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.MetadataChanges
import com.bumptech.glide.e_2
import com.debridxtream.tv.R
import com.google.zxing.EncodeHintType as HintKey
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel as CorrectionLevel

/** Click handler for the login screen; [id] selects which action runs. */
class LoginClickListener(val owner: LoginFragment, val id: Int) : View.OnClickListener {
    /**
     * Only 0, 1 and 2 have their own branches; every other id, negatives included, takes the
     * overlay branch.
     */
    override fun onClick(v: View) {
        when (id) {
                    0 -> { // Email tap — hide the error and show the form again
                        owner.accountForm?.let {
                            it.errorText.visibility = View.GONE
                            it.rootView.visibility = View.VISIBLE
                            // Posted rather than called at once, so the keyboard request runs
                            // after this click returns and the form has been made visible.
                            it.emailInput.post {
                                val am = it.emailInput.context.getSystemService(Context.INPUT_METHOD_SERVICE)
                                    as InputMethodManager
                                am.showSoftInput(it.emailInput, 0)
                            }
                        }
                    }
                    1 -> { // Password eye — toggle visibility
                        // All four settings below follow this one flag, so they stay in step on
                        // each toggle.
                        owner.passwordVisible = !owner.passwordVisible
                        // A null transformation shows plain text; the shared password instance
                        // masks it.
                        owner.etPassword.transformationMethod =
                            if (owner.passwordVisible) null
                            else PasswordTransformationMethod.getInstance()
                        // Tighter letter spacing while revealed, wider while masked.
                        owner.etPassword.letterSpacing =
                            if (owner.passwordVisible) 0.01f else 0.15f
                        // Puts the cursor back at the end of the text after the transformation
                        // changes.
                        owner.etPassword.setSelection(owner.etPassword.text.length)
                        owner.btnTogglePassword.setImageResource(
                            if (owner.passwordVisible) R.drawable.ic_eye_off else R.drawable.ic_eye
                        )
                        owner.btnTogglePassword.contentDescription =
                            if (owner.passwordVisible) "Hide password" else "Show password"
                    }
                    2 -> {
                        owner.beginPairing()
                    }
                    else -> { // Show code + QR button — reveal the overlay and start listening
                        owner.activationPoller?.let { poller ->
                            if (poller.view.visibility != View.VISIBLE) {
                                // Resets the cancel flag and the message rotation so each opening
                                // starts from the first status message.
                                poller.cancelled = false
                                poller.messageIndex = 0
                                poller.statusView.text = poller.messages[0]
                                val rVal = poller.view
                                // Resolve and show the code
                                val c = LicenseManager.getInstance(rVal.context.applicationContext)
                                // This one code becomes the on-screen text, the QR's code
                                // parameter and the Firestore document id.
                                val code = c.activationCode
                                rVal.findViewById<TextView>(R.id.tv_pairing_code)?.text = code

                                val baseUrl = rVal.context.getString(R.string.companion_setup_url)

                                // Append the code with "&" when the URL already has a query, else with "?"
                                val separator = if (baseUrl.contains("?")) "&" else "?"
                                // A base URL without a query gives base?code=1234; one that
                                // already has ?x=1 gives base?x=1&code=1234.
                                val qrTarget = "${baseUrl}${separator}code=${code}"

                                // Generate the QR code
                                try {
                                    // Level H is ZXing's highest error correction, and the margin
                                    // is the quiet zone in modules around the symbol.
                                    val hints = mapOf(
                                        HintKey.ERROR_CORRECTION to CorrectionLevel.H,
                                        HintKey.MARGIN to 2
                                    )
                                    val bm: Bitmap = e_2.r(qrTarget, hints)
                                    rVal.findViewById<ImageView>(R.id.iv_qr_code).setImageBitmap(bm)
                                } catch (ex: Exception) {
                                    Log.e("LoginQrOverlay", "QR generation failed", ex)
                                }

                                // Fade the overlay in and start its animators.
                                rVal.visibility = View.VISIBLE
                                // Alpha is set to 0 first so the 280 ms fade starts from fully
                                // transparent.
                                rVal.alpha = 0f
                                rVal.animate().alpha(1f).setDuration(280).start()
                                poller.fadeAnimator.start()
                                poller.pulseAnimator.start()

                                // Run the hide runnable after 2.2s.
                                poller.handler.postDelayed(poller.hideRunnable, 2200L)

                                try {
                                    // Any exception from turning off Firestore logging is
                                    // swallowed, so it cannot stop the overlay.
                                    FirebaseFirestore.setLoggingEnabled(false)
                                } catch (_: Exception) {}

                                // Publish a waiting marker for this code, then listen for changes.
                                val docRef = poller.firestore.collection("device_codes").document(code)
                                // The write is not awaited; the listener below is attached whether
                                // or not it succeeds.
                                docRef.set(
                                    mapOf<String, Any>(
                                        "status" to "waiting",
                                        "createdAt" to System.currentTimeMillis()
                                    )
                                )

                                // MetadataChanges.INCLUDE also fires the listener on metadata-only
                                // changes, such as a local write being confirmed by the server.
                                poller.listener = docRef.addSnapshotListener(MetadataChanges.INCLUDE, LicenseSnapshotListener(1, poller))

                                poller.postHandler.post(
                                    RetryPayloadRunnable(poller, 1)
                                )
                            }
                        }
                    }
                }
    }

}
