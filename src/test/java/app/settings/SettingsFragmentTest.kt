/*
 * Exercises SettingsFragment end to end inside a Robolectric activity. A test opens a category
 * from the categories list by its LoadJob position, clicks rows in the rows list by title text,
 * and answers the AlertDialogs those rows open. Each step idles the main looper so posted work and
 * dialog callbacks run before the next assertion. Results are read from stored preferences, the
 * fragment's view model, its parental control and session, the latest toast and the started
 * activity. Tests that need a server start an XtreamStubServer from a JSON fixture and stop it in
 * finally.
 */
package app.settings

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.ui.BaseActivity
import com.debridxtream.tv.R
import dagger.hilt.android.internal.managers.ActivityComponentManager
import dagger.hilt.internal.GeneratedComponentManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import xtream.XtreamStubServer
import java.io.File

/** The settings screen in content_container of a shell that, like MainActivity, hands out its activity component. */
@RunWith(RobolectricTestRunner::class)
class SettingsFragmentTest {
    /**
     * Uses the main layout so content_container exists for the fragment; navigation requests are
     * ignored.
     */
    class Shell : BaseActivity(), GeneratedComponentManager<Any> {
        /**
         * Lazy, so the manager is only built on first use, after the activity instance exists.
         */
        private val manager by lazy { ActivityComponentManager(this) }
        override fun generatedComponent(): Any = manager.generatedComponent()
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.activity_main)
        }
        override fun navigateToTab(tab: String) {}
    }

    private lateinit var shell: Shell
    private lateinit var screen: SettingsFragment

    @Before
    fun setUp() {
        // setup() takes the activity through create, start and resume, so the fragment can then be
        // committed synchronously with commitNow.
        shell = Robolectric.buildActivity(Shell::class.java).setup().get()
        screen = SettingsFragment()
        shell.supportFragmentManager.beginTransaction().replace(R.id.content_container, screen).commitNow()
        idle()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun row(listId: Int, title: String): View {
        val list = shell.findViewById<RecyclerView>(listId)
        // Scrolls to each adapter position in turn, because RecyclerView only binds holders near
        // the visible range. It returns the first bound row whose title text equals title;
        // firstNotNullOf throws if no row matches.
        return (0 until list.adapter!!.itemCount).firstNotNullOf { pos ->
            list.scrollToPosition(pos)
            idle()
            list.findViewHolderForAdapterPosition(pos)?.itemView
                ?.takeIf { it.findViewById<TextView>(R.id.settings_row_title).text.toString() == title }
        }
    }

    private fun click(listId: Int, title: String) {
        // Idling afterwards lets the click's dialog or posted update appear before the caller
        // inspects it.
        row(listId, title).performClick()
        idle()
    }

    /** Types [pin] into the open PIN dialog and presses OK. */
    private fun enterPin(pin: String) {
        // Always acts on the most recently shown dialog, so a confirm dialog that replaces the
        // first one is the one that gets filled.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.findViewById<EditText>(R.id.pin_input)!!.setText(pin)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
    }

    private fun openCategory(category: LoadJob) {
        val list = shell.findViewById<RecyclerView>(R.id.settings_categories)
        // Rows are found by LoadJob ordinal, so this depends on the list showing the entries in
        // declaration order.
        list.scrollToPosition(category.ordinal)
        idle()
        list.findViewHolderForAdapterPosition(category.ordinal)!!.itemView.performClick()
        idle()
    }

    private fun openAccount() = openCategory(LoadJob.ACCOUNT_HUB)

    private fun setPin(pin: String) {
        openAccount()
        // With no PIN set yet, the PIN row asks twice, once to enter and once to confirm, hence
        // the two entries below.
        click(R.id.settings_rows, shell.getString(R.string.s_parental_pin))
        enterPin(pin)
        enterPin(pin)
    }

    @Test
    fun theCategoriesListAndPickingOneShowsItsRowsAndItsChoiceDialogWritesTheSetting() {
        // The list has exactly one entry per LoadJob value.
        assertEquals(LoadJob.entries.size, shell.findViewById<RecyclerView>(R.id.settings_categories).adapter!!.itemCount)
        openCategory(LoadJob.ACCOUNT)
        assertEquals(View.VISIBLE, shell.findViewById<View>(R.id.settings_panel).visibility)
        click(R.id.settings_rows, shell.getString(R.string.c_preferred_audio_language))

        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 1, 1)
        idle()

        assertEquals("FR", app.settings2.CredentialsPrefs(shell).audioLanguage())
        assertEquals("FR", screen.viewModel.settings.value.preferredAudioLang)
    }

    @Test
    @Config(qualifiers = "w960dp-h540dp-land-television")
    fun refreshingTheIptvDataReloadsTheCatalogueFromTheServerAndTheRowShowsTheStateItEndedIn() {
        val server = XtreamStubServer(File("../stubs/xtream/xtream-data.json"), 0).start()
        try {
            // Credentials are stored in prefs and also given directly to the repository the
            // fragment uses.
            app.settings2.CredentialsPrefs(shell).save(server.baseUrl, "demo", "demo123")
            screen.repository.setCredentials(server.baseUrl, "demo", "demo123")
            openCategory(LoadJob.PLAYBACK)
            click(R.id.settings_rows, shell.getString(R.string.s_refresh_iptv_data))

            val done = shell.getString(R.string.c_iptv_data_refreshed_successfully)
            // The refresh completes in real time, not looper time, so the loop idles and sleeps in
            // 20 ms steps until the success toast appears. It fails after 20 s and reports the
            // last toast text.
            val end = System.currentTimeMillis() + 20_000
            while (ShadowToast.getTextOfLatestToast() != done) {
                check(System.currentTimeMillis() < end) { "no refresh result: ${ShadowToast.getTextOfLatestToast()}" }
                idle()
                Thread.sleep(20)
            }
            idle()
            val title = shell.getString(R.string.s_refresh_iptv_data)
            // Once the refresh succeeds, the row's value text shows the final state and
            // percentage.
            assertEquals("COMPLETE · 100%", row(R.id.settings_rows, title).findViewById<TextView>(R.id.settings_row_value).text.toString())
        } finally {
            server.stop()
        }
    }

    @Test
    fun leavingTheScreenWhileTheIptvDataRefreshesShowsNoError() {
        val server = XtreamStubServer(File("../stubs/xtream/xtream-data.json"), 0).start()
        try {
            screen.repository.setCredentials(server.baseUrl, "demo", "demo123")
            openCategory(LoadJob.PLAYBACK)
            // Clicks without idling, so the refresh is still running when the fragment is
            // replaced.
            row(R.id.settings_rows, shell.getString(R.string.s_refresh_iptv_data)).performClick()
            shell.supportFragmentManager.beginTransaction().replace(R.id.content_container, androidx.fragment.app.Fragment())
                .addToBackStack(null).commit()
            shell.supportFragmentManager.executePendingTransactions()
            // Waits for the fragment's refresh job to finish. The starting toast must still be the
            // latest, so no error toast was shown after the screen left.
            testing.waitFor { (screen.actions.job as kotlinx.coroutines.Job).isCompleted }
            assertEquals(shell.getString(R.string.c_refreshing_iptv_data), ShadowToast.getTextOfLatestToast())
        } finally {
            server.stop()
        }
    }

    @Test
    fun anAddonIsKeptOnlyWhenItsUrlIsAManifest() {
        openCategory(LoadJob.ADDONS)
        // Each add opens the addons row and presses positive on its dialog to reach the input
        // dialog. It then finds that dialog's first EditText by walking the decor view tree, types
        // url and submits.
        fun add(url: String) {
            click(R.id.settings_rows, shell.getString(R.string.s_stremio_addons))
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            idle()
            val input = ShadowDialog.getLatestDialog() as AlertDialog
            fun find(v: View): EditText? = v as? EditText
                ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
            find(input.window!!.decorView)!!.setText(url)
            input.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            idle()
        }
        // The first URL is refused with the invalid-manifest toast and nothing is stored; the
        // second is kept exactly as typed.
        add("http://addon.example/manifest.json")
        assertEquals(shell.getString(R.string.c_invalid_manifest_url), ShadowToast.getTextOfLatestToast())
        assertTrue(screen.viewModel.settings.value.stremioAddonUrls.isEmpty())

        add("https://addon.example/config/manifest.json")
        assertEquals(setOf("https://addon.example/config/manifest.json"), screen.viewModel.settings.value.stremioAddonUrls)
    }

    @Test
    fun signingOutDropsTheServerAccountAndStartsTheAppAfresh() {
        // The stored URL is never contacted; it only gives sign-out an account to clear.
        app.settings2.CredentialsPrefs(shell).save("http://127.0.0.1:9/", "demo", "demo123")
        openAccount()
        click(R.id.settings_rows, shell.getString(R.string.s_sign_out))
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()

        // Sign-out clears the stored URL, starts the same activity class again and finishes the
        // current one.
        assertEquals(null, app.settings2.CredentialsPrefs(shell).getUrl())
        assertEquals(Shell::class.java.name, shadowOf(shell).nextStartedActivity.component!!.className)
        assertTrue(shell.isFinishing)
    }

    @Test
    fun aPinTypedTwiceTurnsTheFilterOnAndOnlyThatPinTurnsItOff() {
        setPin("1234")
        // Setting the PIN both enables the filter and makes verify accept that PIN.
        assertTrue(screen.parental.isEnabled())
        assertTrue(screen.parental.verify("1234"))

        click(R.id.settings_rows, shell.getString(R.string.s_parental_pin))
        // With a PIN set, the same row asks once for the current PIN: a wrong one shows the
        // wrong-PIN toast and leaves the filter on, while the right one turns it off.
        enterPin("9999")
        assertEquals(shell.getString(R.string.s_pin_wrong), ShadowToast.getTextOfLatestToast())
        assertTrue(screen.parental.isEnabled())

        click(R.id.settings_rows, shell.getString(R.string.s_parental_pin))
        enterPin("1234")
        assertFalse(screen.parental.isEnabled())
    }

    @Test
    fun twoDifferentEntriesOrAShortPinSetNothing() {
        openAccount()
        click(R.id.settings_rows, shell.getString(R.string.s_parental_pin))
        // Two digits are rejected in place: the dialog stays open with the hint as the field's
        // error, and the next entry counts as a fresh first entry.
        enterPin("12")
        val dialog = ShadowDialog.getLatestDialog() as Dialog
        assertTrue(dialog.isShowing)
        assertEquals(shell.getString(R.string.s_pin_hint), dialog.findViewById<EditText>(R.id.pin_input)!!.error.toString())

        enterPin("1234")
        enterPin("4321")
        assertEquals(shell.getString(R.string.s_pin_mismatch), ShadowToast.getTextOfLatestToast())
        assertFalse(screen.parental.isEnabled())
        // After a mismatch no PIN is stored at all, not just a disabled filter.
        assertFalse(screen.parental.hasPin())
    }

    @Test
    fun unlockingNeedsTheRightPinAndLockingEndsTheSession() {
        setPin("2468")
        click(R.id.settings_rows, shell.getString(R.string.s_pin_unlock))
        enterPin("1111")
        // A deadline of 0 means no unlock session. A wrong PIN leaves it at 0, the right one moves
        // it past the session clock, and locking resets it to 0.
        assertEquals(0L, screen.parental.session.deadline)

        click(R.id.settings_rows, shell.getString(R.string.s_pin_unlock))
        enterPin("2468")
        assertTrue(screen.parental.session.deadline > screen.parental.session.clock())

        click(R.id.settings_rows, shell.getString(R.string.s_pin_lock))
        assertEquals(0L, screen.parental.session.deadline)
    }

    /** Enters [pin] digit by digit with the remote's number keys in the open digit PIN dialog and presses OK. */
    private fun enterDigits(pin: String) {
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val slots = dialog.findViewById<View>(R.id.pin_digits)!!
        // Keys right after the dialog opens are swallowed (600 ms).
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(700))
        // The key code comes from the character: '5' minus '0' is 5, and KEYCODE_0 plus 5 is
        // KEYCODE_5. Each key is dispatched to the digit slots view.
        for (digit in pin) slots.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_0 + (digit - '0')))
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
    }

    @Test
    @Config(qualifiers = "w960dp-h540dp-land-television")
    fun theDigitPinDialogTakesTheRightPinAndRefusesAWrongOne() {
        // Under the television qualifier the PIN row opens the digit dialog, so the set, wrong-PIN
        // and turn-off sequence runs through number keys.
        openAccount()
        click(R.id.settings_rows, shell.getString(R.string.s_parental_pin))
        enterDigits("1357")
        enterDigits("1357")
        assertTrue(screen.parental.isEnabled())

        click(R.id.settings_rows, shell.getString(R.string.s_parental_pin))
        enterDigits("1358")
        assertEquals(shell.getString(R.string.s_pin_wrong), ShadowToast.getTextOfLatestToast())
        assertTrue(screen.parental.isEnabled())

        click(R.id.settings_rows, shell.getString(R.string.s_parental_pin))
        enterDigits("1357")
        assertFalse(screen.parental.isEnabled())
    }

    @Test
    @Config(qualifiers = "w960dp-h540dp-land-television")
    fun onTvTheHomeRowsPickerIsAChecklistWhoseChecksAreStoredAtOnce() {
        val server = XtreamStubServer(File("../stubs/xtream/xtream-data.json"), 0).start()
        try {
            screen.repository.setCredentials(server.baseUrl, "demo", "demo123")
            // Loads the catalogue first so the picker has series categories to list.
            kotlinx.coroutines.runBlocking { screen.repository.refreshAll() }
            openCategory(LoadJob.APPEARANCE)
            click(R.id.settings_rows, shell.getString(R.string.s_series_rows))
            // The picker is added as a child fragment tagged home_rows, so the test waits until
            // that fragment exists.
            testing.waitFor { screen.childFragmentManager.findFragmentByTag("home_rows") != null }
            val picker = screen.childFragmentManager.findFragmentByTag("home_rows") as CategoryPickerFragment
            val list = picker.requireView().findViewById<RecyclerView>(R.id.settings_pick_list)
            // Measured and laid out by hand at 800 px so the first child is bound and can be
            // clicked.
            list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST))
            list.layout(0, 0, 800, 800)
            (list.getChildAt(0) as android.widget.CheckBox).performClick()
            // A single check already writes the set of category ids to home preferences and
            // updates the count text, with no confirm step.
            assertEquals(setOf("20"), app.settings2.HomePreferences(shell).prefs.getStringSet("home_series_categories", null))
            assertEquals("1 chosen", picker.requireView().findViewById<TextView>(R.id.settings_pick_count).text.toString())
        } finally {
            server.stop()
        }
    }
}
