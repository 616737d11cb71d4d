/*
 * Serves the channel streams of one category to the Paging library by fetching the whole list
 * once, caching it in items and slicing it into pages by integer offset. load hands off to
 * loadPage, which first calls fetchItems. fetchItems goes through searchCategory to the
 * repository's catalog cache; for a non-blank query it filters the category and merges in, or
 * falls back to, a global channel search. Keys are start offsets into the cached list, so later
 * loads only slice memory.
 */
package app.channel

import android.util.Log
import androidx.paging.PagingSource
import androidx.paging.PagingSource.LoadParams
import androidx.paging.PagingSource.LoadResult
import androidx.paging.PagingState
import com.renvalor.debridxtreamiptv.data.model.XtreamStream
import java.util.concurrent.CancellationException
import repository.XtreamRepository
import result.ApiResult

class ChannelPagingSource(
    private val repository: XtreamRepository,
    private val categoryId: String,
    private val searchQuery: String
) : PagingSource<Int, XtreamStream>() {

    /**
     * Null until a fetch succeeds; a failed fetch leaves it null, so the next load tries again.
     */
    private var items: List<XtreamStream>? = null

    override fun getRefreshKey(state: PagingState<Int, XtreamStream>): Int? {
        val anchorPosition = state.anchorPosition ?: return null
        val pages = state.pages
        if (pages.all { it.data.isEmpty() }) return null
        // Locate the loaded page that holds the anchor position
        val page = state.closestPageToPosition(anchorPosition) ?: return null
        // Derives an offset near the anchored page from a neighbouring key: prevKey 20 with
        // pageSize 20 gives 40, and with no prevKey, nextKey 40 gives 20, never below 0.
        return page.prevKey?.plus(state.config.pageSize)
            ?: page.nextKey?.minus(state.config.pageSize)?.coerceAtLeast(0)
    }

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, XtreamStream> = loadPage(params)

    private suspend fun loadPage(params: LoadParams<Int>): LoadResult<Int, XtreamStream> {
        return try {
            val startPosition = params.key ?: 0
            val pageSize = params.loadSize

            // A non-null return means the fetch failed, and that error becomes this load's result.
            fetchItems()?.let { return it }

            val allItems = items ?: emptyList()

            // Clamping stops an out-of-range key from throwing; a key past the end yields an empty
            // page.
            val safeStart = startPosition.coerceIn(0, allItems.size)
            val safeEnd = minOf(safeStart + pageSize, allItems.size)
            val pageData = if (safeStart < allItems.size) {
                allItems.subList(safeStart, safeEnd)
            } else emptyList()

            android.util.Log.d("ChannelPagingSource", "Load [$safeStart..$safeEnd): Returning ${pageData.size} items (total: ${allItems.size})")

            // With key 40, loadSize 20 and 50 items: safeStart 40, safeEnd 50, prevKey 20, and
            // nextKey null since the end is reached.
            val prevKey = if (safeStart <= 0) null else (safeStart - pageSize).coerceAtLeast(0)
            val nextKey = if (safeEnd < allItems.size) safeEnd else null

            LoadResult.Page(
                data = pageData,
                prevKey = prevKey,
                nextKey = nextKey
            )
        } catch (e: CancellationException) {
            // Rethrown so that coroutine cancellation propagates instead of becoming an error
            // page.
            throw e
        } catch (e: Exception) {
            android.util.Log.e("ChannelPagingSource", "Load error", e)
            LoadResult.Error(e)
        }
    }

    private suspend fun fetchItems(): LoadResult.Error<Int, XtreamStream>? {
        if (items != null) return null
        android.util.Log.d("ChannelPagingSource", "Fetching items for category: $categoryId")
        // Any result other than success or error caches an empty list.
        when (val result = searchCategory(categoryId)) {
            is ApiResult.ResultSuccess -> {
                items = result.value
                android.util.Log.d("ChannelPagingSource", "Fetched ${items?.size} items")
            }
            is ApiResult.Error -> {
                android.util.Log.e("ChannelPagingSource", "Error fetching items", result.cause)
                return LoadResult.Error(result.cause)
            }
            else -> items = emptyList()
        }
        return null
    }

    private suspend fun searchCategory(categoryId: String): ApiResult<List<XtreamStream>> {
        val categoryResult = repository.catalogCache.getStreamsByCategory(categoryId)

        if (searchQuery.isBlank()) return categoryResult

        return when (categoryResult) {
            is ApiResult.ResultSuccess -> {
                val filtered = categoryResult.value.filter {
                    // Matches case-insensitively on name, or on the number's digits as text, so
                    // "10" also matches 110.
                    it.name?.contains(searchQuery, ignoreCase = true) == true ||
                    it.num?.toString()?.contains(searchQuery) == true
                }
                ApiResult.ResultSuccess(mergeGlobalResults(filtered))
            }
            is ApiResult.Error -> {
                // When the category lookup fails, global matches replace it; the original error is
                // returned only if none are found.
                val globalResults = searchGlobal()
                if (globalResults.isNotEmpty()) {
                    ApiResult.ResultSuccess(globalResults)
                } else {
                    categoryResult
                }
            }
        }
    }

    private suspend fun searchGlobal(): List<XtreamStream> {
        return try {
            repository.catalogCache.searchChannels(searchQuery)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.w("ChannelPagingSource", "Global channel search failed for '$searchQuery'", e)
            // A failed global search counts as no matches, so the category results still show.
            emptyList()
        }
    }

    private suspend fun mergeGlobalResults(filtered: List<XtreamStream>): List<XtreamStream> {
        val globalResults = searchGlobal()
        return if (globalResults.isEmpty()) {
            filtered
        } else {
            val seen = HashSet<String>()
            (filtered + globalResults).filter { item ->
                val key = item.stream_id ?: "${item.num}_${item.name}"
                // add returns false for a key already seen, so the first occurrence wins and
                // category matches come before global ones; items without a stream_id are keyed by
                // number and name.
                seen.add(key)
            }
        }
    }

}
