/*
 * Opens the settings dialog chosen by kind. Kind 0 builds an addon list dialog with add and close
 * buttons. Every other kind opens a single-choice dialog that preselects the current setting's
 * index and sends the picked option to an option handler with its own code.
 */
package app.settings

import androidx.appcompat.app.AlertDialog
import com.debridxtream.tv.R

internal class SettingsDialogAction(
    val settingsFragment: SettingsFragment,
    val viewModel: SettingsUiState,
    val kind: Int,
) : () -> Unit {
  override fun invoke() {
    when (kind) {
      0 -> {
        val dialogs = settingsFragment.dialogs
        // The title count, the item labels and the click handler all use this one copy of the
        // URLs, so row positions match list indices.
        val urls = viewModel.stremioAddonUrls.toMutableList()
        val itemsProvider = AddonLabels(urls)
        val host = dialogs.fragment as SettingsFragment
        val builder = AlertDialog.Builder(host.requireContext())
          .setTitle(host.requireContext().getString(R.string.f_stremio_addons_count, urls.size))
        builder.setItems(itemsProvider.invoke(), DialogClickHandler(2, urls, dialogs))
        builder.setPositiveButton(R.string.c_add_addon, DialogActionListener(dialogs, 1))
          .setNegativeButton(R.string.c_close, DismissClickListener(3))
          .show()
      }
      1 -> {
        val dialogs = settingsFragment.dialogs
        // Handler codes do not follow the kind numbers: kind 1 uses handler code 6, kind 2 uses 4,
        // and kind 6 uses 0.
        dialogs.showChoiceDialog(
          R.string.c_tv_guide_timeline_zoom,
          SettingsOptions.timelineZoomLabels,
          SettingsOptions.timelineZoomIndex(viewModel.epgTimelineZoom),
          SettingsOptionHandler(dialogs, 6),
        )
      }
      2 -> {
        val dialogs = settingsFragment.dialogs
        dialogs.showChoiceDialog(
          R.string.c_tv_guide_row_density,
          SettingsOptions.rowDensityLabels,
          SettingsOptions.rowDensityIndex(viewModel.epgRowDensity),
          SettingsOptionHandler(dialogs, 4),
        )
      }
      3 -> {
        val dialogs = settingsFragment.dialogs
        // Falls back to the second option when the stored value is unknown
        val index = SettingsOptions.syncIntervalValues.indexOf(viewModel.epgSyncIntervalHours).takeIf { it != -1 }
        // Unlike the other choices, this preselected index is computed here and not by a
        // SettingsOptions helper.
        dialogs.showChoiceDialog(
          R.string.c_select_epg_sync_interval,
          SettingsOptions.syncIntervalLabels,
          index ?: 1,
          SettingsOptionHandler(dialogs, 3),
        )
      }
      4 -> {
        val dialogs = settingsFragment.dialogs
        dialogs.showChoiceDialog(
          R.string.c_preferred_audio_language,
          SettingsOptions.audioLanguageLabels,
          SettingsOptions.audioLanguageIndex(viewModel.preferredAudioLang),
          SettingsOptionHandler(dialogs, 2),
        )
      }
      5 -> {
        val dialogs = settingsFragment.dialogs
        dialogs.showChoiceDialog(
          R.string.c_secondary_audio_language,
          SettingsOptions.secondaryAudioLanguageLabels,
          SettingsOptions.secondaryAudioLanguageIndex(viewModel.preferredAudioLang2),
          SettingsOptionHandler(dialogs, 5),
        )
      }
      6 -> {
        val dialogs = settingsFragment.dialogs
        dialogs.showChoiceDialog(
          R.string.c_app_layout,
          SettingsOptions.layoutLabels,
          SettingsOptions.layoutIndex(viewModel.uiMode),
          SettingsOptionHandler(dialogs, 0),
        )
      }
      else -> {
        // Kind 7 and above, and any negative kind, all open the live TV layout choice.
        val dialogs = settingsFragment.dialogs
        dialogs.showChoiceDialog(
          R.string.c_live_tv_layout,
          SettingsOptions.liveTvLayoutLabels,
          SettingsOptions.liveTvLayoutIndex(viewModel.liveTvStyle),
          SettingsOptionHandler(dialogs, 1),
        )
      }
    }
  }
}
