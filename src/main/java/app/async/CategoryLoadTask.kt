package app.async

import android.app.Dialog
import androidx.room.util.performSuspending
import app.db.iptv.CachedEntityQuery
import app.settings.HomeRowsPicker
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
        val stored = when (type) { "movie" -> "vod"; "series" -> "series"; else -> "live" }
        val categories = try {
            @Suppress("UNCHECKED_CAST")
            (performSuspending(repository.databaseHolder.database, true, false, CachedEntityQuery(stored, 0L, 0)) as List<CategoryEntity?>)
                .filterNotNull().map { XtreamCategory(it.categoryId, it.categoryName, null) }
        } finally {
            dialog.dismiss()
        }
        HomeRowsPicker.showCategoryPicker(presenter, type, categories)
    }
}
