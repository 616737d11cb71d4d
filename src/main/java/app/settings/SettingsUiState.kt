/*
 * Immutable snapshot of the settings screen held in the view model's settings flow; the dialog and
 * option handlers change it through copy, replacing one field at a time.
 */
package app.settings

data class SettingsUiState(
    val selectedCategory: LoadJob,
    val revision: Int,
    val accountUsername: String?,
    val accountServer: String?,
    val addonRegistryUrl: String?,
    val addonRegistryUrls: Set<String>,
    val stremioAddonUrls: Set<String>,
    val isEpgAutoSyncEnabled: Boolean,
    val epgSyncIntervalHours: String?,
    val isSoftwareAudioEnabled: Boolean,
    val isDiagnosticsEnabled: Boolean,
    val preferredAudioLang: String?,
    val preferredAudioLang2: String?,
    val uiMode: String?,
    val liveTvStyle: String?,
    val epgTimelineZoom: String?,
    val epgRowDensity: String?,
    val epgGenreTint: Boolean,
    val resumeLastLive: Boolean
)
