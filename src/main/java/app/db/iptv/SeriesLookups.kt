package app.db.iptv

import androidx.room.coroutines.createFlow
import androidx.room.util.performSuspending
import app.dispatch2.CacheQuery
import com.renvalor.debridxtreamiptv.data.local.entity.CategoryEntity
import com.renvalor.debridxtreamiptv.data.local.entity.WatchedStateEntity
import kotlinx.coroutines.flow.Flow

/** The category row of [categoryId], or null (the series stream options name their categories with it). */
suspend fun SeriesStore.getCategoryById(categoryId: String): CategoryEntity? =
    performSuspending(database, true, false) { connection ->
        connection.prepare("SELECT categoryId, categoryName, type, cachedAt FROM categories WHERE categoryId = ?").use { s ->
            s.bindText(1, categoryId)
            if (s.step()) CategoryEntity(s.getText(0), s.getText(1), s.getText(2), s.getLong(3)) else null
        }
    }

/** The watched states of the episodes of series [seriesId] (EpisodeViewModel), re-emitted on each change. */
fun WatchedStateStore.observeBySeries(seriesId: String): Flow<List<WatchedStateEntity>> =
    createFlow(database, false, arrayOf("watched_state")) { connection ->
        val keys = connection.prepare("SELECT identity_key FROM watched_state WHERE series_id = ?").use { s ->
            s.bindText(1, seriesId)
            buildList { while (s.step()) add(s.getText(0)) }
        }
        keys.mapNotNull { CacheQuery(it, 27).invoke(connection) as WatchedStateEntity? }
    }
