/*
 * Saves the option a user picked from a settings list: kind selects one of the SettingsOptions
 * lists, the picked index is looked up in it, the id is stored under a fixed preference key, and
 * the matching field of the view model's settings flow is replaced. Kinds 0, 1, 4 and any kind
 * above 5 write the iptv_settings file, kinds 2 and 5 the CredentialsPrefs file, and kind 3 the
 * default preferences. Only the sync interval also reschedules EPG syncing, and only the live TV
 * style shows a toast.
 */
package app.settings

import android.content.Context
import android.widget.Toast
import app.common.ScreenRef
import app.epg.EpgSyncScheduler
import app.settings2.CredentialsPrefs
import app.utils.AppPrefs
import com.debridxtream.tv.R
import kotlinx.coroutines.flow.update

/** Settings option picker callback; [kind] chooses which preference the selected index writes. */
internal class SettingsOptionHandler(private val screen: ScreenRef, private val kind: Int) :
    Function1<Int, Unit> {
    /**
     * selectedIndex must lie inside the chosen list; an index out of range throws before anything
     * is written.
     */
    override fun invoke(selectedIndex: Int) {
        when (kind) {
            0 -> {
                val vm = screen.viewModel
                val id = SettingsOptions.uiModes[selectedIndex]
                // The id is written first with apply, then the flow copy takes the same id, so the
                // screen updates without rereading preferences.
                vm.appContext.getSharedPreferences("iptv_settings", Context.MODE_PRIVATE)
                    .edit().putString("ui_mode_override", id).apply()
                vm.settingsFlow.update { it.copy(uiMode = id) }
            }

            1 -> {
                val fragment = screen.fragment
                val vm = screen.viewModel
                val id = SettingsOptions.liveTvStyles[selectedIndex]
                vm.appContext.getSharedPreferences("iptv_settings", Context.MODE_PRIVATE)
                    .edit().putString("live_tv_style", id).apply()
                vm.settingsFlow.update { it.copy(liveTvStyle = id) }
                // The style is saved at once, but the toast tells the user it only takes effect
                // the next time the screen is opened.
                Toast.makeText(
                    fragment.requireContext(),
                    fragment.requireContext().getString(R.string.c_applies_next_time_you_open),
                    Toast.LENGTH_SHORT
                ).show()
            }

            2 -> {
                val vm = screen.viewModel
                val id = SettingsOptions.audioLangs[selectedIndex]
                // Audio language choices go to the CredentialsPrefs file rather than
                // iptv_settings, under separate keys for the first and second language.
                CredentialsPrefs(vm.appContext).prefs.edit()
                    .putString("preferred_audio_lang", id).apply()
                vm.settingsFlow.update { it.copy(preferredAudioLang = id) }
            }

            3 -> {
                val vm = screen.viewModel
                val id = SettingsOptions.syncIntervalValues[selectedIndex]
                val appContext = vm.appContext
                val prefs = AppPrefs.defaultPreferences(appContext)
                prefs.edit().putString("epg_sync_interval", id).apply()
                vm.settingsFlow.update { it.copy(epgSyncIntervalHours = id) }
                // Rescheduling runs after the write and the state update, passing the same
                // preferences object the interval was just written to.
                EpgSyncScheduler.updateSchedule(appContext, prefs)
            }

            4 -> {
                val vm = screen.viewModel
                val id = SettingsOptions.rowDensities[selectedIndex]
                vm.appContext.getSharedPreferences("iptv_settings", Context.MODE_PRIVATE)
                    .edit().putString("epg_row_density", id).apply()
                vm.settingsFlow.update { it.copy(epgRowDensity = id) }
            }

            5 -> {
                val vm = screen.viewModel
                val id = SettingsOptions.audioLangs2[selectedIndex]
                CredentialsPrefs(vm.appContext).prefs.edit()
                    .putString("preferred_audio_lang_2", id).apply()
                vm.settingsFlow.update { it.copy(preferredAudioLang2 = id) }
            }

            else -> {
                // Every kind not matched above, negative ones included, lands here and sets the
                // timeline zoom.
                val vm = screen.viewModel
                val id = SettingsOptions.timelineZooms[selectedIndex]
                vm.appContext.getSharedPreferences("iptv_settings", Context.MODE_PRIVATE)
                    .edit().putString("epg_timeline_zoom", id).apply()
                vm.settingsFlow.update { it.copy(epgTimelineZoom = id) }
            }
        }
    }

}
