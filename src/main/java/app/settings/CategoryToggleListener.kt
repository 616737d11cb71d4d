/*
 * Adds or removes a category id in the shared selection set and saves a copy under the preference
 * key for the fragment's category type. It then flags the selection as changed and refreshes the
 * label.
 */
package app.settings

import android.widget.TextView

internal class CategoryToggleListener(
  val label: TextView,
  val fragment: CategoryPickerFragment,
  val selectedIds: MutableSet<String>,
) : (String, Boolean) -> Unit {
  override fun invoke(id: String, checked: Boolean) {
    if (checked) {
      selectedIds.add(id)
    } else {
      selectedIds.remove(id)
    }
    // Other category types skip the save, but the change is still flagged and the label is still
    // refreshed.
    when (fragment.categoryType) {
      "live" -> {
        fragment.prefs().prefs.edit().putStringSet("home_live_categories", selectedIds.toHashSet()).apply()
      }
      "movie" -> {
        fragment.prefs().prefs.edit().putStringSet("home_movie_categories", selectedIds.toHashSet()).apply()
      }
      "series" -> {
        fragment.prefs().prefs.edit().putStringSet("home_series_categories", selectedIds.toHashSet()).apply()
      }
    }
    fragment.selectionChanged = true
    CategoryPickerFragment.refreshCategoryLabel(label, fragment, selectedIds)
  }
}
