package app.db.iptv.search

import com.renvalor.debridxtreamiptv.data.local.entity.EpgEntity
import com.renvalor.debridxtreamiptv.data.local.entity.SeriesEntity
import com.renvalor.debridxtreamiptv.data.local.entity.VodEntity
import com.renvalor.debridxtreamiptv.data.model.XtreamStream

/** What each search of the search screen finds: the rows the stores give back. */
typealias LiveSearchResult = XtreamStream
typealias VodSearchResult = VodEntity
typealias SeriesSearchResult = SeriesEntity
typealias EpgSearchResult = EpgEntity
