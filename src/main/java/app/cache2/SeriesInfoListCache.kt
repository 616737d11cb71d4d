package app.cache2

import com.renvalor.debridxtreamiptv.data.model.XtreamSeriesInfo
import com.google.gson.reflect.TypeToken as a_2

/**
 * Adds no members of its own; it only fixes the type argument of a_2 to List<XtreamSeriesInfo>.
 */
class SeriesInfoListCache : a_2<List<XtreamSeriesInfo>>()
