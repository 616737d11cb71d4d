package cachestore

import com.renvalor.debridxtreamiptv.data.model.XtreamSeriesInfo

/** Type token for the cached list of every series (all_series.json). */
class SeriesListToken : com.google.gson.reflect.TypeToken<List<XtreamSeriesInfo>>()
