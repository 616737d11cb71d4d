package app.cache2

import com.renvalor.debridxtreamiptv.data.model.XtreamSeriesInfo
import com.google.gson.reflect.TypeToken

/**
 * Adds no members of its own; it only fixes the type argument of TypeToken to List<XtreamSeriesInfo>.
 */
class SeriesInfoListCache : TypeToken<List<XtreamSeriesInfo>>()
