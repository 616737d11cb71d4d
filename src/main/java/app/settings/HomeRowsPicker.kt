/*
 * Lets the settings screen choose which categories of one kind appear as home rows. loadCategories
 * shows a loading dialog that cannot be cancelled and launches CategoryLoadTask, and
 * showCategoryPicker builds the checklist in a bottom sheet. The chosen ids live in one mutable
 * set shared by three parts: the row check (SetProvider), the row toggle (ActionHandler) and the
 * Done listener. Done dismisses the sheet and hands that set to SwitchDispatch case 6, which
 * stores it under the kind's preference key.
 */
package app.settings

import app.async.CategoryLoadTask
import android.app.Dialog
import android.content.Context
import android.content.res.Configuration
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import app.utils.DeviceMatcher
import com.debridxtream.tv.R
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.renvalor.debridxtreamiptv.data.model.XtreamCategory
import kotlinx.coroutines.launch

/*
 * The home-rows picker of the settings screen (movie, series and live TV rows), split out of
 * SettingsPresenter: the categories of one kind as a checklist in a bottom sheet; Done stores the
 * chosen ids (home_movie_categories, home_series_categories, home_live_categories), which the
 * home's rows follow.
 */
fun SettingsPresenter.loadCategories(type: String) {
        val fragment = host as SettingsFragment
        // A fragment that is no longer attached has no context to build the dialog from, so the
        // call does nothing.
        if (!fragment.isAdded) return
        val builder = AlertDialog.Builder(fragment.requireContext())
        builder.setTitle(R.string.c_loading_categories)
        val progress: View = ProgressBar(fragment.requireContext())
        progress.setPadding(40, 40, 40, 40)
        // The dialog cannot be cancelled, so back or an outside tap cannot close it; it is handed
        // to the task.
        val loadingDialog: Dialog = builder.setView(progress).setCancelable(false).create()
        loadingDialog.show()
        // The task runs in the view lifecycle's scope, so it is cancelled when the fragment's view
        // is destroyed.
        fragment.viewLifecycleOwner.lifecycleScope.launch(
            block = CategoryLoadTask(this, type, loadingDialog, null, 5)
        )
    }

object HomeRowsPicker {
        /**
         * Shows the picker for the home rows of [type] ("movie", "series" or live TV),
         * pre-selecting the category ids stored in the settings. Returns false when
         * the device uses D-pad focus or no category has a usable id.
         */
        @JvmStatic
        fun showCategoryPicker(source: SettingsPresenter, type: String, categories: List<XtreamCategory>): Boolean {
            val fragment = source.host as SettingsFragment
            if (fragment.requireContext().resources.getBoolean(R.bool.ui_uses_dpad_focus)) return false

            // Categories with a null or blank id are dropped, and a missing or blank name falls
            // back to the id. For example, id "12" with name "" gives SettingOption("12", "12").
            val items = categories.mapNotNull { cat ->
                val id = cat.category_id?.takeIf { it.isNotBlank() } ?: return@mapNotNull null
                SettingOption(id, cat.category_name?.takeIf { it.isNotBlank() } ?: id)
            }
            if (items.isEmpty()) return false

            val title = when (type) {
                "movie" -> fragment.requireContext().getString(R.string.s_movie_rows)
                "series" -> fragment.requireContext().getString(R.string.s_series_rows)
                else -> fragment.requireContext().getString(R.string.s_live_tv_rows)
            }
            val prefs = (source.viewModel as MainViewModel).homePrefs.prefs
            // The title treats any type other than "movie" or "series" as live TV, but only the
            // exact "live" reads a stored set. Any other type, or a null result from getStringSet,
            // starts with nothing checked.
            val stored: Set<String> = when (type) {
                "movie" -> prefs.getStringSet("home_movie_categories", emptySet())
                "series" -> prefs.getStringSet("home_series_categories", emptySet())
                "live" -> prefs.getStringSet("home_live_categories", emptySet())
                else -> null
            } ?: emptySet()

            val onDoneCallback = SwitchDispatch(6, source, type)
            val context: Context = fragment.requireContext()
            val themedInflater = LayoutInflater.from(context)
            val uiContext = fragment.requireContext()
            val scale = uiContext.resources.configuration.fontScale
            // A fresh Configuration carrying only the current font scale, so the sheet keeps the
            // user's text size when it is inflated with AppTheme.
            val config = Configuration()
            config.fontScale = scale
            val themedContext = uiContext.createConfigurationContext(config)
            val contentView = themedInflater.cloneInContext(ContextThemeWrapper(themedContext, R.style.AppTheme))
                .inflate(R.layout.sheet_settings_picker, null)
            val sheet = BottomSheetDialog(context).apply { setContentView(contentView) }
            contentView.findViewById<TextView>(R.id.settings_pick_title).let { tv ->
                tv.text = title
            }
            val doneButton: View = contentView.findViewById<TextView>(R.id.settings_pick_done)
            doneButton.visibility = View.VISIBLE
            // A copy of the stored set: toggles change only this copy, and the preferences change
            // only when Done passes it on. Dismissing the sheet in any other way discards the
            // changes.
            val selectedCategoryIds = stored.toMutableSet()
            // Row checks read this set and row toggles write to it. ActionHandler then redraws the
            // toggled row by its position.
            DeviceMatcher.bindPickerList(contentView, PlaybackState2(
                SetProvider(selectedCategoryIds, 0),
                ActionHandler(1, selectedCategoryIds, contentView)
            ), items, items.size)
            doneButton.setOnClickListener(
                MultiClickListener(
                    sheet,
                    onDoneCallback,
                    selectedCategoryIds,
                    3
                )
            )
            sheet.show()
            return true
        }
    }
