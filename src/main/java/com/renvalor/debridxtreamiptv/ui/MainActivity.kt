package com.renvalor.debridxtreamiptv.ui

import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import app.di.ViewModelComponent
import dagger.hilt.android.internal.managers.ActivityComponentManager
import dagger.hilt.internal.GeneratedComponentManager
import app.dispatch2.LicenseManager
import app.home.HomeFragment
import app.guide.LiveTvGuideFragment
import app.home.HomePhoneFragment
import app.phone.browse.PhoneBrowseFragment
import app.iptv.IptvPlayerHost
import app.player.PlaybackHelper
import com.renvalor.debridxtreamiptv.data.model.ContentType
import app.guide2.LiveTvFragment
import app.live.PlayerHolder
import app.ui2.LiveFragment
import app.movie.detail.VodBrowseFragment
import app.series.SeriesFragment
import app.settings.SettingsFragment
import app.dispatch.SearchFragment
import app.dispatch2.LockedLicense
import app.settings2.CredentialsPrefs
import app.settings2.IptvSettings
import app.media.VoiceSearchManager
import app.network.HttpClientHolder
import app.network.NetworkQualityManager
import app.setup.InitialSyncFragment
import app.setup.LifecycleBoundJob
import app.setup.StartupTasksJob
import app.setup.LoginFragment
import app.ui.BaseActivity
import app.ui.dialog.DialogChoiceListener
import com.debridxtream.tv.R
import kotlinx.coroutines.launch
import repository.XtreamRepository

/**
 * The launcher and main shell. It lets the app run only while the licence allows it (a locked
 * licence opens ActivationActivity and closes this one), hosts every screen in
 * `content_container`, starts on login or on the initial sync, and switches tabs by name.
 */
class MainActivity : BaseActivity(), GeneratedComponentManager<Any>, IptvPlayerHost {

    @JvmField
    var injected = false

    lateinit var repository: XtreamRepository
    lateinit var iptvSettings: IptvSettings
    lateinit var licenseManager: LicenseManager
    lateinit var httpClientHolder: HttpClientHolder
    val voiceSearchManager by lazy { VoiceSearchManager(this) }
    val networkQualityManager by lazy { NetworkQualityManager(httpClientHolder) }

    /** Top-level screens by tab name; each screen joins here as it lands. */
    private val routes: Map<String, () -> Fragment> = mapOf(
        "home" to { if (usesDpad) HomeFragment() else HomePhoneFragment() },
        "live" to { liveScreen() },
        "debrid" to { LiveFragment() },
        "movies" to { if (usesDpad) VodBrowseFragment() else PhoneBrowseFragment() },
        "series" to { SeriesFragment() },
        "settings" to { SettingsFragment() },
        "search" to { SearchFragment() },
    )

    /** The live tab: on a phone its touch screen, on a TV the style the settings chose (`live_tv_style`): the guide or the classic list. */
    private fun liveScreen(): Fragment {
        if (!usesDpad) return LiveTvFragment()
        val default = if (resources.getBoolean(R.bool.live_defaults_to_classic)) "classic" else "guide"
        val style = getSharedPreferences("iptv_settings", MODE_PRIVATE).getString("live_tv_style", default)
        return if (style == "classic") PlayerHolder() else LiveTvGuideFragment()
    }

    /** Tabs the phone screens name that open another tab's screen (IPTV is the live tab, the profile is in settings). */
    private val TAB_ALIASES = mapOf("iptv" to "live", "profile" to "settings")

    /** TV layouts (D-pad focus) get the TV screens, phones the touch ones. */
    private val usesDpad by lazy { resources.getBoolean(R.bool.ui_uses_dpad_focus) }

    /** The activity's component; fragments and view models hang below it. */
    private val componentManager by lazy { ActivityComponentManager(this) }

    override fun generatedComponent(): Any = componentManager.generatedComponent()

    init {
        // The activity's fields are injected when its context is available (app.series.ActivityInjector 2).
        addOnContextAvailableListener(app.series.ActivityInjector(this, 2))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        licenseManager = LicenseManager.getInstance(this)
        licenseManager.startListening()
        // The licence gate: collected while STARTED; a locked state opens activation once.
        lifecycleScope.launch { LifecycleBoundJob(licenseManager, this@MainActivity, 1).execute() }
        // A device already locked leaves for activation as soon as it starts: nothing else is built.
        if (licenseManager.statusFlow.value is LockedLicense) return

        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.content_container, startScreen())
                .commit()
        }
        askDiagnosticsOnce()
        // Voice search results route to the search screen; the network is measured 30 s after start.
        lifecycleScope.launch { StartupTasksJob(this@MainActivity, 0).execute() }
        lifecycleScope.launch { StartupTasksJob(this@MainActivity, 1).execute() }
    }

    /** The remote's search (microphone) key starts a voice search. */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            voiceSearchManager.startListening()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onDestroy() {
        voiceSearchManager.destroy()
        super.onDestroy()
    }

    /** With a stored account the client is pointed at it and the sync screen opens; else login. */
    private fun startScreen(): Fragment {
        val credentials = CredentialsPrefs(this)
        val url = credentials.getUrl()
        val username = credentials.getUsername()
        val password = credentials.getPassword()
        if (url.isNullOrBlank() || username.isNullOrBlank() || password == null) return LoginFragment()
        repository.setCredentials(url, username, password)
        return InitialSyncFragment()
    }

    override fun navigateToTab(tab: String) = navigateToTab(tab, null)

    /** A movie, an episode or a channel of the signed-in server plays in the player. */
    override fun playIptv(url: String, streamId: String, title: String, posterUrl: String?, isMovie: Boolean, startPosition: Long) {
        startActivity(PlaybackHelper.buildPlayerIntent(context = this, streamUrl = url, streamTitle = title,
            startPosition = startPosition.takeIf { it > 0 }, contentId = streamId,
            contentType = if (isMovie) ContentType.MOVIE else null, posterUrl = posterUrl))
    }

    /** Opens [tab]'s screen with [arguments] (such as the `category_id` it is to show first). */
    fun navigateToTab(tab: String, arguments: Bundle?) {
        val screen = routes[TAB_ALIASES[tab] ?: tab]
        if (screen == null) {
            Log.w("MainActivity", "No screen for tab $tab")
            return
        }
        supportFragmentManager.beginTransaction()
            .replace(R.id.content_container, screen().also { it.arguments = arguments })
            .commit()
    }

    /** Asks once whether diagnostics may be collected; the answer is kept by AppPrefs. */
    private fun askDiagnosticsOnce() {
        val prefs = getSharedPreferences("iptv_settings", MODE_PRIVATE)
        if (prefs.getBoolean("diagnostics_answered", false)) return
        AlertDialog.Builder(this)
            .setTitle(R.string.diagnostics_title)
            .setMessage(R.string.diagnostics_message)
            .setPositiveButton(R.string.diagnostics_allow, DialogChoiceListener(this, 0))
            .setNegativeButton(R.string.diagnostics_deny, DialogChoiceListener(this, 1))
            .show()
    }
}
