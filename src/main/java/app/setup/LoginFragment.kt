package app.setup

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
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
 * sign-in the server accepts is stored and the initial sync opens; a refused one shows why.
 */
class LoginFragment : Fragment() {

    lateinit var repository: XtreamRepository

    lateinit var etServer: EditText
    lateinit var etUsername: EditText
    lateinit var etPassword: EditText
    private lateinit var btnLogin: Button
    private lateinit var progress: ProgressBar
    private lateinit var errorText: TextView

    /** True while a sign-in runs; the form is disabled meanwhile. */
    @JvmField
    var loading = false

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

        btnLogin.setOnClickListener { submit() }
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

    /** Shows the form as [loading] and the last error leave it. */
    fun renderState() {
        btnLogin.isEnabled = !loading
        btnLogin.setText(if (loading) R.string.login_signing_in else R.string.login_submit)
        progress.visibility = if (loading) View.VISIBLE else View.GONE
        errorText.text = error
        errorText.visibility = if (error == null) View.GONE else View.VISIBLE
    }
}
