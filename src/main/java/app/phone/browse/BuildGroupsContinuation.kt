/*
 * Wraps a flow of pages of any element type and hands every Flow call to a mapped copy, so
 * collectors see pages of PhoneBrowseItem cards. Each page is cast and its elements pass one by
 * one through card as the page is mapped. Series episode counts are read from the watchlist view
 * model's current state value at that moment, not collected as a flow of their own.
 */
package app.phone.browse

import androidx.paging.PagingData
import androidx.paging.map
import com.renvalor.debridxtreamiptv.data.local.entity.VodEntity
import com.renvalor.debridxtreamiptv.data.model.XtreamSeriesInfo
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * The browse grid's pages as cards: kind 0 maps series (with their season and episode counts from
 * the series screen's state), any other kind movies.
 */
class BuildGroupsContinuation(
    pages: Flow<PagingData<*>>,
    private val fragment: PhoneBrowseFragment,
    private val kind: Int,
) : Flow<PagingData<PhoneBrowseItem>> by pages.map({ page ->
    @Suppress("UNCHECKED_CAST")
    (page as PagingData<Any>).map { item -> card(item, fragment, kind) }
}) {

    companion object {
        /**
         * The kind picks the cast, so pages whose elements do not match it fail with a
         * ClassCastException when mapped.
         */
        private fun card(item: Any, fragment: PhoneBrowseFragment, kind: Int): PhoneBrowseItem = when (kind) {
            0 -> {
                val series = item as XtreamSeriesInfo
                // The entry is a pair whose second member becomes the badge: 24 gives "24 EP". A
                // series missing from the map gets no badge.
                val counts = fragment.getWatchlistViewModel().uiState.value.seriesCounts[series.series_id]
                // The subtitle joins the year (first four characters) and the genre with " · ",
                // dropping null or blank parts. For example, "2019-05-02" and "Drama" give "2019 ·
                // Drama". The id and name fall back to empty strings.
                PhoneBrowseItem(series.series_id.orEmpty(), series.name.orEmpty(), series.cover, series.backdrop_path?.firstOrNull(),
                    listOfNotNull(series.releaseDate?.take(4), series.genre).filter { it.isNotBlank() }.joinToString(" · "),
                    null, null, counts?.let { "${it.second} EP" })
            }
            else -> {
                val movie = item as VodEntity
                // A movie's rating shows as "★ 7.5" after its year. If there is no rating, the
                // subtitle is just the year, or empty when that is missing too.
                PhoneBrowseItem(movie.streamId, movie.name.orEmpty(), movie.streamIcon, movie.cover,
                    listOfNotNull(movie.releaseDate?.take(4), movie.rating?.let { "★ $it" }).filter { it.isNotBlank() }.joinToString(" · "),
                    null, movie.containerExtension)
            }
        }
    }
}
