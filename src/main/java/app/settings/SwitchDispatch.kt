package app.settings

import android.widget.Toast
import com.debridxtream.tv.R

/**
 * The settings screen's role of the multi-role app.dispatch2.SwitchDispatch (case 6, moved here):
 * Done in the home-rows picker stores the chosen category ids of [secondCapture]'s kind ("movie",
 * "series", "live") for the home; [firstCapture] is the screen's SettingsPresenter.
 */
class SwitchDispatch(val caseIndex: Int, val firstCapture: Any?, val secondCapture: Any?) : (Any?) -> Any? {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(p0: Any?): Any? {
        return when (caseIndex) {
            6 -> {
                val key = this.secondCapture as String
                val fid3 = this.firstCapture as SettingsPresenter
                val arg = p0 as Set<String>
                val vm = fid3.viewModel as MainViewModel
                val home = fid3.host as SettingsFragment
                val homePreferences = vm.homePrefs
                // An unrecognized key writes nothing. The toast below depends only on home.isAdded,
                // not on whether a key matched. apply() writes to disk asynchronously.
                when (key) {
                    "movie" -> homePreferences.prefs.edit().putStringSet("home_movie_categories", arg).apply()
                    "live" -> homePreferences.prefs.edit().putStringSet("home_live_categories", arg).apply()
                    "series" -> homePreferences.prefs.edit().putStringSet("home_series_categories", arg).apply()
                }
                if (home.isAdded) {
                    Toast.makeText(home.requireContext(), home.requireContext().getString(R.string.c_home_preferences_saved), Toast.LENGTH_SHORT).show()
                }
                Unit
            }
            else -> Unit
        }
    }
}
