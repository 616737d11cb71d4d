package app.setup

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import app.account.AccountFormView
import app.account.ActivationPoller
import app.di.ApplicationComponent
import app.result.Error
import app.result.ResultSuccess
import app.settings2.CredentialsPrefs
import com.debridxtream.tv.R
import com.renvalor.debridxtreamiptv.MainApplication
import kotlinx.coroutines.launch
import repository.XtreamRepository

/**
 * The first screen without a stored account: the Xtream server address, user and password. A
 * sign-in the server accepts is stored and the initial sync opens; a refused one shows why. The
 * account can also come from a phone (pairing by code and QR: the companion page completes
 * device_codes/{code} with it) or from the user's online account (the account form).
 */
class LoginFragment : Fragment() {

    lateinit var repository: XtreamRepository

    lateinit var etServer: EditText
    lateinit var etUsername: EditText
    lateinit var etPassword: EditText
    lateinit var btnTogglePassword: ImageView
    private lateinit var btnLogin: Button
    private lateinit var progress: ProgressBar
    private lateinit var errorText: TextView

    /** True while a sign-in runs; the form is disabled meanwhile. */
    @JvmField
    var loading = false

    @JvmField
    var passwordVisible = false

    /** The pairing wait, made on the first pairing. */
    var activationPoller: ActivationPoller? = null

    var accountForm: AccountFormView? = null

    /** Running animations, cancelled with the view. */
    @JvmField
    val animators = ArrayList<Animator>()

    private var error: String? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        val component = (context.applicationContext as MainApplication).generatedComponent() as ApplicationComponent
        repository = component.xtreamRepositoryProvider.get() as XtreamRepository
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_login, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.background = GridDrawable(32f * resources.displayMetrics.density)
        etServer = view.findViewById(R.id.et_server_url)
        etUsername = view.findViewById(R.id.et_username)
        etPassword = view.findViewById(R.id.et_password)
        btnLogin = view.findViewById(R.id.btn_login)
        progress = view.findViewById(R.id.login_progress)
        errorText = view.findViewById(R.id.tv_login_error)

        // A stored account (say, one that no longer signs in) is offered again.
        val credentials = CredentialsPrefs(requireContext())
        etServer.setText(credentials.getUrl().orEmpty())
        etUsername.setText(credentials.getUsername().orEmpty())

        btnTogglePassword = view.findViewById(R.id.btn_toggle_password)
        btnTogglePassword.setOnClickListener(LoginClickListener(this, 1))
        view.findViewById<View>(R.id.btn_pair_phone).setOnClickListener(LoginClickListener(this, 2))
        view.findViewById<View>(R.id.btn_account_email).setOnClickListener(LoginClickListener(this, 0))
        accountForm = AccountFormView(view.findViewById(R.id.account_form), ResetFlagAction(this, 0))

        btnLogin.setOnClickListener { submit() }
        // Done on the keyboard signs in; a focused field row is lit (label, icon, frame).
        etPassword.setOnEditorActionListener(EditorActionListener(this, 0))
        val rows = listOf(
            listOf(R.id.login_row_server, R.id.login_label_server, R.id.login_icon_server),
            listOf(R.id.login_row_username, R.id.login_label_username, R.id.login_icon_username),
            listOf(R.id.login_row_password, R.id.login_label_password, R.id.login_icon_password),
        )
        listOf(etServer, etUsername, etPassword).zip(rows) { field, (row, label, icon) ->
            field.onFocusChangeListener = FocusHighlightListener(view.findViewById(row), this,
                view.findViewById<TextView>(label), view.findViewById<ImageView>(icon), 0)
        }
        // After layout (the logo's height is known) a light sweep runs down the logo.
        view.post(PulseAnimationStarter(view.findViewById(R.id.iv_login_logo), resources.displayMetrics.density, this,
            view.findViewById(R.id.v_logo_sweep)))
        renderState()
        etServer.requestFocus()
    }

    /** Signs in with the form's values. */
    fun submit() {
        if (loading) return
        val url = etServer.text.toString().trim()
        val username = etUsername.text.toString().trim()
        val password = etPassword.text.toString()
        if (url.isEmpty() || username.isEmpty() || password.isEmpty()) {
            error = getString(R.string.login_fill_all)
            renderState()
            return
        }
        loading = true
        error = null
        renderState()
        viewLifecycleOwner.lifecycleScope.launch {
            val result = repository.login(url, username, password)
            loading = false
            if (result is ResultSuccess<*>) {
                CredentialsPrefs(requireContext()).save(url, username, password)
                parentFragmentManager.beginTransaction()
                    .replace(R.id.content_container, InitialSyncFragment())
                    .commit()
                return@launch
            }
            error = (result as? Error)?.exception?.message ?: getString(R.string.login_failed)
            renderState()
        }
    }

    /** Shows the pairing overlay: this device's code and its QR, and waits for the phone. */
    fun beginPairing() {
        val overlay = requireView().findViewById<View>(R.id.pairing_overlay)
        if (activationPoller == null) {
            val poller = ActivationPoller(overlay, overlay.findViewById(R.id.tv_pairing_status), Runnable { onPaired() })
            poller.messages = resources.getStringArray(R.array.pairing_messages)
            poller.fadeAnimator = ObjectAnimator.ofFloat(overlay.findViewById(R.id.iv_qr_code), View.ALPHA, 0.75f, 1f)
                .setDuration(1200L).apply { repeatCount = ValueAnimator.INFINITE; repeatMode = ValueAnimator.REVERSE }
            poller.pulseAnimator = ObjectAnimator.ofFloat(overlay.findViewById(R.id.tv_pairing_code), View.ALPHA, 1f, 0.6f)
                .setDuration(900L).apply { repeatCount = ValueAnimator.INFINITE; repeatMode = ValueAnimator.REVERSE }
            // The form behind the overlay steps aside once the overlay is up.
            poller.hideRunnable = Runnable { view?.findViewById<View>(R.id.login_form)?.visibility = View.INVISIBLE }
            animators.add(poller.fadeAnimator)
            animators.add(poller.pulseAnimator)
            activationPoller = poller
        }
        LoginClickListener(this, 3).onClick(overlay)
    }

    /** The phone sent the account (stored by PairingSync): sync it. */
    private fun onPaired() {
        val credentials = CredentialsPrefs(requireContext())
        repository.setCredentials(credentials.getUrl()!!, credentials.getUsername()!!, credentials.getPassword()!!)
        parentFragmentManager.beginTransaction()
            .replace(R.id.content_container, InitialSyncFragment())
            .commit()
    }

    override fun onDestroyView() {
        activationPoller?.let {
            it.cancelled = true
            it.stop()
            it.handler.removeCallbacks(it.hideRunnable)
        }
        activationPoller = null
        animators.forEach { it.cancel() }
        animators.clear()
        super.onDestroyView()
    }

    companion object {
        /** Label and icon colours of a focused field row, and of the others. */
        @JvmField
        val COLOR_FOCUSED = 0xFF00E5FF.toInt()

        @JvmField
        val COLOR_DEFAULT = 0xFFB0BEC5.toInt()
    }

    /** A field taking focus clears the last sign-in error: the user is correcting the form. */
    fun onFieldFocused() {
        if (error == null) return
        error = null
        renderState()
    }

    /** Shows the form as [loading] and the last error leave it. */
    fun renderState() {
        btnLogin.isEnabled = !loading
        btnLogin.setText(if (loading) R.string.login_signing_in else R.string.login_submit)
        progress.visibility = if (loading) View.VISIBLE else View.GONE
        errorText.text = error
        errorText.visibility = if (error == null) View.GONE else View.VISIBLE
    }
}
