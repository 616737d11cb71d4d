/*
 * Binds the account sign-in layout's views once, when the view is built, and routes the submit,
 * close and optional sign-up link clicks to AccountFormController, passing itself. setSubmitting
 * switches the submit button and its label between the idle state and the in-progress state.
 */
package app.account

import app.setup.ResetFlagAction
import com.debridxtream.tv.R

class AccountFormView(
    val rootView: android.view.View,
    val controller: ResetFlagAction
) {
    val emailInput: android.widget.EditText = rootView.findViewById(R.id.et_account_email)
    val passwordInput: android.widget.EditText = rootView.findViewById(R.id.et_account_password)
    val submitButton: android.view.View = rootView.findViewById(R.id.btn_account_submit)
    val submitLabel: android.widget.TextView = rootView.findViewById(R.id.tv_account_submit)
    val errorText: android.widget.TextView = rootView.findViewById(R.id.tv_account_error)
    val closeButton: android.view.View = rootView.findViewById(R.id.btn_account_close)
    private var submitting = false

    init {
        submitButton.setOnClickListener { AccountFormController.onSubmitClicked(this) }
        closeButton.setOnClickListener { AccountFormController.onCloseClicked(this) }
        // The sign-up view is looked up as nullable, so a layout without it simply gets no
        // listener.
        rootView.findViewById<android.view.View?>(R.id.tv_account_signup_url)
            ?.setOnClickListener { AccountFormController.onSignupUrlClicked(this) }
    }

    internal fun setSubmitting(value: Boolean) {
        submitting = value
        // Disabling the button while a submit runs blocks repeated clicks until the controller
        // calls this again with false.
        submitButton.isEnabled = !value
        val ctx = submitLabel.context
        submitLabel.text = ctx.getString(if (value) R.string.c_signing_in else R.string.ui_sign_in_2)
    }
}
