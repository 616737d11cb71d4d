/*
 * Suspend helpers that update a movie detail screen's favourite state and fill a search bar's
 * result list. toggleFavorite writes the change on Dispatchers.IO, then updates the activity flag,
 * the button and a toast. loadResults merges two repository sources, while refreshResults runs a
 * live or catalog search. Both functions build their display items first. They touch the adapter
 * and the empty view only if their requestId still equals searchBar.requestId, so results from an
 * older request never overwrite a newer one.
 */
package app.movie.detail

import android.view.View
import android.widget.Toast
import app.result.ResultSuccess
import app.sources.VodItem
import app.ui2.SearchBar
import com.debridxtream.tv.R
import com.renvalor.debridxtreamiptv.ui.vod.MovieDetailActivity
import java.util.ArrayList
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object MovieSearchCoroutine {
    suspend fun toggleFavorite(activity: MovieDetailActivity, streamId: String?) {
        if (streamId == null) return
        // The new state is computed before the IO write but stored on the activity only after the
        // write returns, so an exception from toggleMovieFavorite leaves isFavorite unchanged.
        val nowInFavorites = !activity.isFavorite
        withContext(Dispatchers.IO) { toggleMovieFavorite(activity, streamId ?: return@withContext, nowInFavorites) }
        activity.isFavorite = nowInFavorites
        MovieDetailActivity.updateFavoriteButton(activity, nowInFavorites)
        Toast.makeText(activity, if (nowInFavorites) "Added to favorites" else "Removed from favorites", Toast.LENGTH_SHORT).show()
    }

    suspend fun loadResults(searchBar: SearchBar, requestId: Int) {
        val sources = searchBar.repository
        val merged = ArrayList<VodItem>()
        when (val response = sources.loadPrimaryItems()) {
            is ResultSuccess<*> -> merged += response.value as List<VodItem>
            else -> { }
        }
        when (val response = sources.loadSecondaryItems()) {
            is ResultSuccess<*> -> merged += response.value as List<VodItem>
            else -> { }
        }

        // At most 24 items are kept, with primary items first; for example, 20 primary and 10
        // secondary items give all 20 primary items plus the first 4 secondary ones.
        val trimmedItems = merged.take(24)
        val displayItems = trimmedItems.map { searchBar.toDisplayItem(it) }
        // initialItems is updated even when this request turns out to be stale below.
        searchBar.initialItems = displayItems

        // A newer request has replaced this one; its results are not shown.
        if (requestId != searchBar.requestId) return
        searchBar.adapter.setItems(displayItems)
        searchBar.emptyView.setVisibility(if (displayItems.isEmpty()) View.VISIBLE else View.GONE)
    }

    suspend fun refreshResults(searchBar: SearchBar, requestId: Int, query: String) {
        // Only the exact scope "live" runs the live search; any other value, including null,
        // searches the catalog.
        val displayItems = if (searchBar.contentScope == "live") {
            SearchBar.searchLive(searchBar, query)
        } else {
            SearchBar.searchCatalog(searchBar, query)
        }

        // This is the same staleness check as in loadResults; a superseded search leaves the
        // counter, the list and the no-matches text untouched.
        if (requestId != searchBar.requestId) return
        searchBar.resultsCountView.text = searchBar.resultsCountView.context.getString(R.string.f_results_caps, displayItems.size)
        searchBar.adapter.setItems(displayItems)
        searchBar.emptyView.setVisibility(if (displayItems.isEmpty()) View.VISIBLE else View.GONE)
        searchBar.noMatchesView.setText(searchBar.noMatchesView.context.getString(R.string.f_search_no_matches, query.uppercase(Locale.ROOT)))
        searchBar.resultsList.scrollToPosition(0)
    }
}
