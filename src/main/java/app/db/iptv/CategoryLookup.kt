package app.db.iptv

import androidx.room.util.performSuspending
import com.renvalor.debridxtreamiptv.data.local.entity.CategoryEntity

/** The category row of [categoryId], or null (the series stream options name their categories with it). */
suspend fun SeriesStore.getCategoryById(categoryId: String): CategoryEntity? =
    performSuspending(database, true, false) { connection ->
        connection.prepare("SELECT categoryId, categoryName, type, cachedAt FROM categories WHERE categoryId = ?").use { s ->
            s.bindText(1, categoryId)
            if (s.step()) CategoryEntity(s.getText(0), s.getText(1), s.getText(2), s.getLong(3)) else null
        }
    }
