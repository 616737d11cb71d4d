/*
 * Runs as a suspend function over a CoroutineScope. It reads the categories through Room's
 * performSuspending as a read-only call outside a transaction, turns each non-null row into an
 * XtreamCategory with no parent, and opens a picker only after the dialog is gone.
 */
package app.async

import android.app.Dialog
import androidx.room.util.performSuspending
import app.db.iptv.CachedEntityQuery
import app.settings.CategoryPickerFragment
import app.settings.HomeRowsPicker
import app.settings.SettingsFragment
import com.debridxtream.tv.R
import app.settings.SettingsPresenter
import com.renvalor.debridxtreamiptv.data.local.entity.CategoryEntity
import com.renvalor.debridxtreamiptv.data.model.XtreamCategory
import kotlinx.coroutines.CoroutineScope
import repository.XtreamRepository

/**
 * Kind 5: loads the stored categories of [type] ("movie", "series", "live"; the last sync's), closes
 * the loading [dialog] and opens the home-rows picker over them.
 */
class CategoryLoadTask(
    private val presenter: SettingsPresenter,
    private val type: String,
    private val dialog: Dialog,
    private val continuation: Any?,
    private val kind: Int,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val repository = presenter.repo as XtreamRepository
        // The UI type maps to the stored one: "movie" reads "vod", "series" stays as it is, and
        // any other value, "live" included, reads "live".
        val stored = when (type) { "movie" -> "vod"; "series" -> "series"; else -> "live" }
        // The finally closes the dialog even when the query throws; the exception still
        // propagates, so no picker opens in that case.
        val categories = try {
            @Suppress("UNCHECKED_CAST")
            (performSuspending(repository.databaseHolder.database, true, false, CachedEntityQuery(stored, 0L, 0)) as List<CategoryEntity?>)
                .filterNotNull().map { XtreamCategory(it.categoryId, it.categoryName, null) }
        } finally {
            dialog.dismiss()
        }
        // D-pad layouts get the checklist dialog instead of the touch sheet.
        if (!HomeRowsPicker.showCategoryPicker(presenter, type, categories)) {
            // The host must be a SettingsFragment, or this cast throws.
            val fragment = presenter.host as SettingsFragment
            val title = fragment.getString(when (type) { "movie" -> R.string.s_movie_rows; "series" -> R.string.s_series_rows; else -> R.string.s_live_tv_rows })
            CategoryPickerFragment.newInstance(type, title, categories).show(fragment.childFragmentManager, "home_rows")
        }
    }
}
