/*
 * Drives the login screen and then the initial sync screen inside a small activity that inflates
 * the main layout, against a local XtreamStubServer loaded from a JSON data file. Each test gets a
 * fresh server and shell with a LoginFragment in content_container, then acts on views by id.
 * Login, sync and database work finish on other threads, so the tests poll with waitFor. Shell
 * records every tab it is asked to open, so a finished sync shows up as a non-empty tab list.
 * Later checks read CredentialsPrefs and count channel rows straight from the Room database in the
 * application's DI graph.
 */
package app.setup

import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.room.util.performBlocking
import androidx.test.core.app.ApplicationProvider
import android.widget.ImageView
import app.di.ApplicationComponent
import app.dispatch2.LicenseManager
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import app.settings2.CredentialsPrefs
import com.renvalor.debridxtreamiptv.MainApplication
import com.renvalor.debridxtreamiptv.data.local.AppDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import repository.XtreamRepository
import app.ui.BaseActivity
import com.debridxtream.tv.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import xtream.XtreamStubServer
import java.io.File
import testing.waitFor

/**
 * Behind the licence gate: the login screen against the Xtream stand-in, then the initial sync
 * screen, hosted as MainActivity hosts them (content_container of a shell activity).
 */
@RunWith(RobolectricTestRunner::class)
class LoginFragmentTest {
    /**
     * Hosts fragments in the main layout's content_container, and overrides navigateToTab to store
     * the requested tab name in tabs instead of switching, so tests can assert which tab followed
     * a sync.
     */
    class Shell : BaseActivity() {
        val tabs = ArrayList<String>()
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.activity_main)
        }
        override fun navigateToTab(tab: String) { tabs.add(tab) }
    }

    private lateinit var server: XtreamStubServer
    private lateinit var shell: Shell

    @Before
    fun setUp() {
        // Port 0 lets the OS choose a free port, and server.baseUrl then carries it, which is why
        // the tests type baseUrl rather than a fixed address; the data path is relative to the
        // test run's working directory.
        server = XtreamStubServer(File("../stubs/xtream/xtream-data.json"), 0).start()
        // setup() drives the activity through create, start and resume, so its views exist before
        // the fragment is added.
        shell = Robolectric.buildActivity(Shell::class.java).setup().get()
        // commitNow adds the fragment synchronously, so its views can be found as soon as setUp
        // returns.
        shell.supportFragmentManager.beginTransaction().replace(R.id.content_container, LoginFragment()).commitNow()
    }

    @After
    fun tearDown() = server.stop()

    /**
     * Returns whatever fragment fills content_container now; tests check its type to see whether
     * login has handed over to InitialSyncFragment.
     */
    private fun screen(): Fragment? = shell.supportFragmentManager.findFragmentById(R.id.content_container)

    /** Runs the main looper until [done] holds (network and database work run on other threads). */
    private fun signIn(password: String) {
        // Only fills the three fields and clicks login, and returns before the request finishes,
        // so every caller follows it with waitFor on the outcome.
        shell.findViewById<EditText>(R.id.et_server_url).setText(server.baseUrl)
        shell.findViewById<EditText>(R.id.et_username).setText("demo")
        shell.findViewById<EditText>(R.id.et_password).setText(password)
        shell.findViewById<View>(R.id.btn_login).performClick()
    }

    /**
     * Evaluated on each access, it returns the application's generated DI component, so the test
     * reaches the same repository and database the screens wrote to.
     */
    private val component get() =
        ApplicationProvider.getApplicationContext<MainApplication>().generatedComponent() as ApplicationComponent

    /**
     * Counts channel rows with raw SQL through Room's performBlocking on the IO dispatcher, and
     * the test thread blocks until the count comes back; the two flags ask for a read-only
     * connection outside a transaction.
     */
    private fun channels(): Long = runBlocking(Dispatchers.IO) {
        performBlocking(component.appDatabaseProvider.get() as AppDatabase, true, false) { conn ->
            conn.prepare("SELECT COUNT(*) FROM channels").use { st -> st.step(); st.getLong(0) }
        }
    }

    private fun text(id: Int) = shell.findViewById<TextView>(id).text.toString()

    @Test
    fun aWrongPasswordShowsTheServersRefusalAndStoresNothing() {
        // The server refuses this password, so the screen must stay on login, show the refusal,
        // enable the button again and save no password.
        signIn("wrong")
        // loading drops to false once the login call returns, so the assertions below see the
        // final state.
        waitFor { !(screen() as LoginFragment).loading }

        assertTrue(screen() is LoginFragment)
        assertEquals(View.VISIBLE, shell.findViewById<View>(R.id.tv_login_error).visibility)
        assertTrue(text(R.id.tv_login_error), text(R.id.tv_login_error).contains("Login refused"))
        assertTrue(shell.findViewById<View>(R.id.btn_login).isEnabled)
        // A new CredentialsPrefs reads the stored preferences, so null shows that the failed login
        // wrote no password.
        assertNull(CredentialsPrefs(shell).getPassword())
    }

    @Test
    fun theEyeShowsAndHidesThePassword() {
        val password = shell.findViewById<EditText>(R.id.et_password)
        val eye = shell.findViewById<ImageView>(R.id.btn_toggle_password)
        password.setText("demo123")

        // The first click reveals the text: a null transformation method means plain characters,
        // and the description switches to the hide action.
        eye.performClick()
        assertNull(password.transformationMethod)
        assertEquals("Hide password", eye.contentDescription)

        // The second click puts a masking transformation back.
        eye.performClick()
        assertNotNull(password.transformationMethod)
        assertEquals("Show password", eye.contentDescription)
    }

    @Test
    fun anEmptyFieldIsAskedForWithoutCallingTheServer() {
        // All fields are still empty, so validation stops before any request is made.
        shell.findViewById<View>(R.id.btn_login).performClick()

        assertEquals(shell.getString(R.string.login_fill_all), text(R.id.tv_login_error))
        assertTrue(!(screen() as LoginFragment).loading)
    }

    @Test
    fun doneOnTheKeyboardSignsInAndAFocusedFieldIsLitAndClearsTheError() {
        // The IME Done action on the password field takes the same submit path as the button, so
        // empty fields produce the same message.
        shell.findViewById<EditText>(R.id.et_password).onEditorAction(EditorInfo.IME_ACTION_DONE)
        assertEquals(shell.getString(R.string.login_fill_all), text(R.id.tv_login_error))

        // Focusing a field hides the error and colours that field's label; the other labels keep
        // the default colour.
        assertTrue(shell.findViewById<EditText>(R.id.et_username).requestFocus())
        assertEquals(View.GONE, shell.findViewById<View>(R.id.tv_login_error).visibility)
        assertEquals(LoginFragment.COLOR_FOCUSED, shell.findViewById<TextView>(R.id.login_label_username).currentTextColor)
        assertEquals(LoginFragment.COLOR_DEFAULT, shell.findViewById<TextView>(R.id.login_label_server).currentTextColor)
    }

    @Test
    fun signingInStoresTheAccountAndTheInitialSyncFillsTheDatabaseAndShowsItsCounts() {
        signIn("demo123")
        waitFor { screen() is InitialSyncFragment }
        assertEquals(server.baseUrl, CredentialsPrefs(shell).getUrl())
        assertEquals("demo", CredentialsPrefs(shell).getUsername())

        // The sync screen asks for a tab only when it finishes, so a non-empty list means sync is
        // done and the counts below are final.
        waitFor { shell.tabs.isNotEmpty() }

        assertEquals(listOf("home"), shell.tabs)
        // These counts are the live, movie and series entries served from the data file, and
        // channels() confirms that the four live entries reached the database.
        assertEquals("4", text(R.id.tv_count_live))
        assertEquals("3", text(R.id.tv_count_movies))
        assertEquals("1", text(R.id.tv_count_series))
        assertEquals("100%", text(R.id.tv_sync_percent))
        assertEquals(4L, channels())
        val prefs = CredentialsPrefs(shell)
        // After sync, the fingerprint of the stored account is saved under
        // synced_server_fingerprint; here it must equal the one computed from the current prefs.
        assertEquals(prefs.fingerprint(), prefs.prefs.getString("synced_server_fingerprint", null))
    }

    @Test
    fun aFailedSyncShowsItsErrorAndRetrySyncsAgain() {
        // Credentials are set directly on the repository, skipping the login screen, and point
        // sync at a local port where nothing listens.
        val repository = component.xtreamRepositoryProvider.get() as XtreamRepository
        repository.setCredentials("http://127.0.0.1:1/", "demo", "demo123")
        // Opening the sync screen starts a sync at once; it fails and shows the retry button.
        shell.supportFragmentManager.beginTransaction().replace(R.id.content_container, InitialSyncFragment()).commitNow()
        waitFor { shell.findViewById<View>(R.id.btn_sync_retry).visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, shell.findViewById<View>(R.id.tv_sync_error).visibility)
        assertTrue(shell.tabs.isEmpty())

        // The repository is pointed at the working server before the retry, so the second attempt
        // succeeds.
        repository.setCredentials(server.baseUrl, "demo", "demo123")
        shell.findViewById<View>(R.id.btn_sync_retry).performClick()
        waitFor { shell.tabs.isNotEmpty() }

        // A successful retry hides the earlier error.
        assertEquals(View.GONE, shell.findViewById<View>(R.id.tv_sync_error).visibility)
        assertEquals("4", text(R.id.tv_count_live))
    }

    @Test
    fun pairingShowsTheCodeAndItsQrAndThePhonesAccountIsSynced() {
        // Resetting the singleton gives this test its own LicenseManager, so any instance built by
        // another test is not reused.
        LicenseManager.instance = null
        shell.findViewById<View>(R.id.btn_pair_phone).performClick()
        // Idling the main looper lets the pairing overlay fill in the code and the QR image.
        shadowOf(Looper.getMainLooper()).idle()

        val code = text(R.id.tv_pairing_code)
        assertEquals(LicenseManager.getInstance(shell).activationCode, code)
        assertEquals(View.VISIBLE, shell.findViewById<View>(R.id.pairing_overlay).visibility)
        assertNotNull(shell.findViewById<ImageView>(R.id.iv_qr_code).drawable)

        // The companion page completes the code's document with the account.
        FirebaseFirestore.getInstance().collection("device_codes").document(code).set(mapOf<String, Any>(
            "status" to "completed", "url" to server.baseUrl, "username" to "demo", "password" to "demo123"))
        // When the screen sees the completed document, it stores the account and moves to the sync
        // screen, just as after a typed login.
        waitFor { screen() is InitialSyncFragment }
        assertEquals(server.baseUrl, CredentialsPrefs(shell).getUrl())

        waitFor { shell.tabs.isNotEmpty() }
        assertEquals("4", text(R.id.tv_count_live))
    }

    @Test
    fun theAccountFormSignsInAndShowsARefusal() {
        // Creating the account signs it in, so signOut is needed to make the form do a real
        // sign-in.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("viewer@example.org", "secret1")
        FirebaseAuth.getInstance().signOut()
        shell.findViewById<View>(R.id.btn_account_email).performClick()
        assertEquals(View.VISIBLE, shell.findViewById<View>(R.id.account_form).visibility)

        shell.findViewById<EditText>(R.id.et_account_email).setText("viewer@example.org")
        shell.findViewById<EditText>(R.id.et_account_password).setText("wrong1")
        shell.findViewById<View>(R.id.btn_account_submit).performClick()
        // A wrong password shows an error and enables submit again for another try.
        waitFor { shell.findViewById<View>(R.id.tv_account_error).visibility == View.VISIBLE }
        assertTrue(shell.findViewById<View>(R.id.btn_account_submit).isEnabled)

        shell.findViewById<EditText>(R.id.et_account_password).setText("secret1")
        shell.findViewById<View>(R.id.btn_account_submit).performClick()
        // A successful sign-in closes the form, and the current user carries the email that was
        // typed.
        waitFor { shell.findViewById<View>(R.id.account_form).visibility == View.GONE }
        assertEquals("viewer@example.org", FirebaseAuth.getInstance().currentUser?.email)
    }
}
