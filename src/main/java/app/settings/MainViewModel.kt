/*
 * Keeps the settings screen's state in a single StateFlow. The flow starts from fixed defaults.
 * The init block then fills most fields from three stores: the default preferences, the private
 * "iptv_settings" file and CredentialsPrefs. The addon registry fields come from the
 * AddonRepository. After that, the state changes only through bumpRevision, which gives the screen
 * a new value to redraw.
 */
package app.settings

import android.content.Context
import androidx.lifecycle.ViewModel
import app.settings2.AddonRepository
import app.settings2.CredentialsPrefs
import app.settings2.HomePreferences
import app.utils.AppPrefs
import com.debridxtream.tv.R
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import repository.XtreamRepository

/**
 * Holds the settings screen state in [settings], loaded from the stored preferences
 * when the ViewModel is created.
 */
class MainViewModel(
    val appContext: Context,
    internal val prefs: AddonRepository,
    internal val homePrefs: HomePreferences,
    internal val repository: XtreamRepository,
) : ViewModel() {

    /**
     * Positional defaults in constructor order. Fields that init does not copy over keep these
     * values, so a reorder of SettingsUiState's parameters would silently change them.
     */
    val settingsFlow = MutableStateFlow(
        SettingsUiState(
            LoadJob.PLAYBACK, 0, null, null, "", emptySet(), emptySet(), true, "6", true, true,
            "EN", "NONE", "auto", "guide", "standard", "standard", true, false
        )
    )
    val settings: StateFlow<SettingsUiState> = settingsFlow.asStateFlow()

    init {
        // Each key below is read from one specific store. Moving a key to another store without
        // moving its stored value makes it fall back to its default.
        val prefs = AppPrefs.defaultPreferences(appContext)
        val rawPrefs = appContext.getSharedPreferences("iptv_settings", Context.MODE_PRIVATE)
        val credentials = CredentialsPrefs(appContext)
        // This runs once, on the thread that builds the ViewModel, so every preference read here
        // happens on that thread.
        settingsFlow.update { state ->
            val liveTvDefault =
                if (appContext.resources.getBoolean(R.bool.live_defaults_to_classic)) "classic" else "guide"
            state.copy(
                accountUsername = credentials.getUsername(),
                accountServer = credentials.getUrl(),
                addonRegistryUrl = this.prefs.getPrefs().getString(
                    "pref_addon_registry_url",
                    "https://addons.example/registry/main/addons.json"
                ) ?: "https://addons.example/registry/main/addons.json",
                addonRegistryUrls = this.prefs.getRegistryUrls(),
                stremioAddonUrls = this.prefs.getStremioAddonUrls(),
                isEpgAutoSyncEnabled = prefs.getBoolean("epg_auto_sync", true),
                epgSyncIntervalHours = prefs.getString("epg_sync_interval", "6") ?: "6",
                isSoftwareAudioEnabled = rawPrefs.getBoolean("software_audio_enabled", true),
                isDiagnosticsEnabled = rawPrefs.getBoolean("diagnostics_answered", false) &&
                    rawPrefs.getBoolean("diagnostics_enabled", true),
                preferredAudioLang = credentials.audioLanguage(),
                preferredAudioLang2 = credentials.secondaryAudioLanguage(),
                uiMode = rawPrefs.getString("ui_mode_override", "auto") ?: "auto",
                liveTvStyle = rawPrefs.getString("live_tv_style", liveTvDefault) ?: liveTvDefault,
                epgTimelineZoom = rawPrefs.getString("epg_timeline_zoom", "standard") ?: "standard",
                epgRowDensity = rawPrefs.getString("epg_row_density", "standard") ?: "standard",
                epgGenreTint = rawPrefs.getBoolean("epg_genre_tint", true),
                resumeLastLive = rawPrefs.getBoolean("resume_last_live", false),
            )
        }
    }

    /** Bump the settings revision so [settings] re-emits without changing any other field. */
    fun bumpRevision() {
        // StateFlow skips values equal to the current one, so changing revision (for example 3 to
        // 4) is what makes an otherwise identical state emit again.
        settingsFlow.update { it.copy(revision = it.revision + 1) }
    }

    /** The refresh of the IPTV data ended (done, failed or cancelled): its row is drawn again. */
    fun onRefreshFinished() = bumpRevision()
}
