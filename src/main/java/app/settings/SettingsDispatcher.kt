/*
 * Runs one of several settings-screen callbacks, chosen by the integer selector, behind a single
 * function type that takes and returns Any?. Selector 0 builds the summary text for a LoadJob
 * category from the fragment's summaries state. Selectors 1 to 4 and 6 save a toggle to
 * preferences and then copy it into the app state's settingsFlow, so the stored value and the
 * observed state stay in step. Any other selector records the chosen category and shows its panel,
 * which enables the back callback that selector 5 later uses to hide that panel again.
 */
package app.settings

import android.content.Context
import android.view.View
import androidx.activity.OnBackPressedCallback
import app.account.AccountPlaylistSync
import app.epg.EpgSyncScheduler
import app.utils.AppPrefs
import com.debridxtream.tv.R
import kotlinx.coroutines.flow.update

/**
 * Callbacks of [SettingsFragment]; [selector] picks which one this instance runs.
 */
class SettingsDispatcher(val owner: SettingsFragment, val selector: Int) : (Any?) -> Any? {

    /**
     * The argument is cast to the type the selector expects, so passing the wrong type throws
     * ClassCastException. Only selector 0 returns a String or null; every other branch returns
     * Unit.
     */
    override fun invoke(obj: Any?): Any? {
        when (selector) {
            0 -> {
                val category = obj as LoadJob
                val state = owner.summaries
                var result: String? = null
                // Any Throwable raised while building a summary is swallowed, so a failing lookup
                // leaves the summary null instead of crashing the settings screen.
                try {
                    result = when (category) {
                        LoadJob.ACCOUNT -> {
                            val accountData = state.credentials.value
                            val account = accountData.audioLanguage()
                            val serverLabel = SettingsOptions.audioLanguageLabels[SettingsOptions.audioLanguageIndex(account)]
                            val accountData2 = state.credentials.value
                            // A missing secondary language is treated as "NONE". The check below
                            // ignores case, so "none" also gives only the primary label.
                            val account2 = accountData2.secondaryAudioLanguage() ?: "NONE"
                            if (account2.equals("NONE", ignoreCase = true)) {
                                serverLabel
                            } else {
                                val appContext = state.context
                                val subtitleLabels = SettingsOptions.secondaryAudioLanguageLabels
                                // With both languages set, the two labels are joined through the
                                // s_summary_pair string. Each label is looked up through its own
                                // index function and label table.
                                val c = SettingsOptions.secondaryAudioLanguageIndex(account2)
                                appContext.getString(R.string.s_summary_pair, serverLabel, subtitleLabels[c])
                            }
                        }
                        LoadJob.APPEARANCE -> state.context.getString(
                            if (state.iptvSettings.value.settings.getBoolean("resume_last_live", false)) R.string.s_summary_live_resumes else R.string.s_summary_live_from_first
                        )
                        LoadJob.ADDONS -> {
                            // Stremio addon URLs and registry URLs are counted together. For
                            // example, 2 + 1 gives 3, which picks the plural form and fills in the
                            // number.
                            val count = state.addonRepository.value.getStremioAddonUrls().size +
                                state.addonRepository.value.getRegistryUrls().size
                            state.context.resources.getQuantityString(R.plurals.s_summary_addons, count, count)
                        }
                        LoadJob.ACCOUNT_HUB -> {
                            val title = state.credentials.value.accountTitle()
                            // A null or blank account title gives no summary at all.
                            if (title == null || title.isBlank()) {
                                null
                            } else {
                                val count2 = AccountPlaylistSync.getSyncablePlaylists().size
                                // With fewer than two syncable playlists only the title is shown.
                                // With 3, the title is paired with the plural servers text for 3.
                                if (count2 < 2) {
                                    title
                                } else {
                                    state.context.getString(
                                        R.string.s_summary_pair,
                                        title,
                                        state.context.resources.getQuantityString(R.plurals.s_summary_servers, count2, count2)
                                    )
                                }
                            }
                        }
                        LoadJob.TMDB, LoadJob.ABOUT, LoadJob.PLAYBACK -> null
                    }
                } catch (ignored: Throwable) {
                }
                return result
            }
            1 -> {
                val enabled = obj as Boolean
                val state = owner.appState()
                // The value is written to the "iptv_settings" file, and then the flow is updated.
                // Branches 2 and 4 repeat this pattern for their own keys.
                state.appContext.getSharedPreferences("iptv_settings", Context.MODE_PRIVATE)
                    .edit().putBoolean("resume_last_live", enabled).apply()
                state.settingsFlow.update { it.copy(resumeLastLive = enabled) }
                return Unit
            }
            2 -> {
                val enabled = obj as Boolean
                val state = owner.appState()
                state.appContext.getSharedPreferences("iptv_settings", Context.MODE_PRIVATE)
                    .edit().putBoolean("epg_genre_tint", enabled).apply()
                state.settingsFlow.update { it.copy(epgGenreTint = enabled) }
                return Unit
            }
            3 -> {
                val enabled = obj as Boolean
                val state = owner.appState()
                val context = state.appContext
                // EPG auto-sync is stored in the default preferences rather than "iptv_settings".
                val prefs = AppPrefs.defaultPreferences(context)
                prefs.edit().putBoolean("epg_auto_sync", enabled).apply()
                state.settingsFlow.update { it.copy(isEpgAutoSyncEnabled = enabled) }
                // apply() changes the in-memory preferences at once, so the scheduler called after
                // it already sees the new value.
                EpgSyncScheduler.updateSchedule(context, prefs)
                return Unit
            }
            4 -> {
                val enabled = obj as Boolean
                val state = owner.appState()
                state.appContext.getSharedPreferences("iptv_settings", Context.MODE_PRIVATE)
                    .edit().putBoolean("software_audio_enabled", enabled).apply()
                state.settingsFlow.update { it.copy(isSoftwareAudioEnabled = enabled) }
                return Unit
            }
            5 -> {
                val callback = obj as OnBackPressedCallback
                val binding = owner.categoryBinding
                // While the category panel is visible, back only hides the panel and the press is
                // consumed here.
                val isCategoryPanelVisible = (binding!!.container?.visibility == View.VISIBLE)
                if (isCategoryPanelVisible) {
                    owner.categoryBinding!!.container?.visibility = View.GONE
                } else {
                    // The callback is disabled before the press is dispatched again. Otherwise the
                    // dispatcher would call this same callback instead of the next handler.
                    callback.isEnabled = false
                    owner.requireActivity().onBackPressedDispatcher.onBackPressed()
                }
                return Unit
            }
            6 -> {
                val enabled = obj as Boolean
                val state = owner.appState()
                AppPrefs.applyDialogChoice(state.appContext, enabled)
                state.settingsFlow.update { it.copy(isDiagnosticsEnabled = enabled) }
                return Unit
            }
            else -> {
                val category = obj as LoadJob
                val state = owner.appState()
                state.settingsFlow.update { it.copy(selectedCategory = category) }
                val adapter = owner.categoryAdapter
                val categories = adapter.categories
                // The previous index is -1 when nothing was selected before or the old selection
                // is not in the list; in that case there is no old row to redraw.
                val previous = categories.indexOf(adapter.selected)
                val index = categories.indexOf(category)
                adapter.selected = category
                if (previous != -1) {
                    adapter.refreshItem(previous)
                }
                adapter.refreshItem(index)
                val isDpadFocus = owner.resources.getBoolean(R.bool.ui_uses_dpad_focus)
                // On layouts without D-pad focus, the panel is shown, scrolled to the top, and the
                // back callback is enabled, so the next back press reaches selector 5 and hides
                // the panel.
                if (!isDpadFocus) {
                    owner.categoryBinding!!.container?.visibility = View.VISIBLE
                    owner.categoryBinding!!.recycler.scrollToPosition(0)
                    owner.backCallback?.isEnabled = true
                }
                return Unit
            }
        }
    }
}
