package app.labels

import android.content.Context
import com.renvalor.debridxtreamiptv.data.model.XtreamCategory

/** How a category is named on screen. */
object CategoryNames {
    /** The category's name, or its id when the server gave none. */
    fun displayName(@Suppress("UNUSED_PARAMETER") context: Context, category: XtreamCategory): String =
        category.category_name?.takeIf { it.isNotBlank() } ?: category.category_id.orEmpty()
}
