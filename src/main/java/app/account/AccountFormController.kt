/*
 * Handles the login screen's sign-in form. On submit it checks the fields and signs in through
 * Firebase email auth. On success it hides the form, starts playlist sync for the signed-in user,
 * then runs the form's controller; on failure it shows the error on the form.
 */
package app.account

import android.content.Intent
import android.net.Uri
import android.view.View
import com.debridxtream.tv.R
import com.google.firebase.auth.FirebaseAuth

/**
 * The account sign-in form of the login screen: email sign-in (then the account's playlists are
 * watched and applied), close, and the sign-up page of the companion site.
 */
object AccountFormController {
    @JvmStatic
    fun onSubmitClicked(form: AccountFormView) {
        val context = form.rootView.context
        val email = form.emailInput.text.toString().trim()
        val password = form.passwordInput.text.toString()
        // Email is trimmed but the password is not, so spaces in the password count.
        if (email.isEmpty() || password.isEmpty()) {
            showError(form, context.getString(R.string.account_fill_all))
            return
        }
        form.errorText.visibility = View.GONE
        // Submitting mode is cleared in both the success and failure listeners.
        form.setSubmitting(true)
        FirebaseAuth.getInstance().signInWithEmailAndPassword(email, password)
            .addOnSuccessListener {
                form.setSubmitting(false)
                form.rootView.visibility = View.GONE
                // The application context, not the form's, is handed to the sync.
                FirebaseAuth.getInstance().currentUser?.let { user ->
                    AccountPlaylistSync.listenPlaylists(context.applicationContext, user.uid)
                }
                form.controller.invoke()
            }
            .addOnFailureListener { e ->
                form.setSubmitting(false)
                showError(form, e.message ?: context.getString(R.string.account_failed))
            }
    }

    @JvmStatic
    fun onCloseClicked(form: AccountFormView) {
        form.errorText.visibility = View.GONE
        form.rootView.visibility = View.GONE
    }

    @JvmStatic
    fun onSignupUrlClicked(form: AccountFormView) {
        val context = form.rootView.context
        // The signup address is the companion URL resource plus "/signup".
        val url = context.getString(R.string.companion_setup_url) + "/signup"
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    private fun showError(form: AccountFormView, message: String) {
        form.errorText.text = message
        form.errorText.visibility = View.VISIBLE
    }
}
