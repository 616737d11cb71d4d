package app.dispatch

import android.util.Log
import com.renvalor.debridxtreamiptv.data.local.entity.VodEntity
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope

// One lambda class shared by several search coroutines; [variant] selects the body.
class SearchCoroutine(
    val viewModel: SearchViewModel,
    val query: String,
    completion: Continuation<*>?,
    val variant: Int,
) : suspend (CoroutineScope) -> Unit {
    /**
     * Ignores the given scope and runs the body chosen by variant with a successful Unit result;
     * whatever that body returns is discarded here.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        invokeSuspend(Result.success(Unit))
    }

    /**
     * No branch reads result. Variant 0 returns Unit, variants 1 to 3 return their search results,
     * and every other value, not only 4, falls to the VOD branch.
     */
    suspend fun invokeSuspend(result: Result<Any?>): Any? {
        return when (variant) {
            0 -> {
                // Set loading state
                viewModel.mutableState.value = viewModel.mutableState.value.copy(isSearching = true, error = null)

                try {
                    // Prefer the already loaded series, then VOD; otherwise search globally.
                    if (viewModel.seriesScoped) {
                        viewModel.searchSeries(query)
                    } else if (viewModel.vodScoped) {
                        viewModel.searchVod(query)
                    } else {
                        Log.i("SearchScope", "GLOBAL search q='$query' (scope disabled)")
                        // Runs the global search in a child scope, so this call returns only after
                        // it and its child coroutines finish, and their failures reach the catch
                        // below.
                        coroutineScope(GlobalSearchCoroutine(viewModel, query, null))
                    }
                    // Each search is kept in the history the screen lists (newest first).
                    viewModel.saveSearch(query)
                } catch (e: CancellationException) {
                    // A search replaced by a newer query leaves the state to that one.
                    throw e
                } catch (e: Exception) {
                    // Only this error path resets isSearching in this method; on success the flag
                    // is left to whichever search ran.
                    Log.e("SearchViewModel", "Search failed", e)
                    viewModel.mutableState.value =
                        viewModel.mutableState.value.copy(
                            isSearching = false,
                            error = "Search failed. Please try again.",
                        )
                }
                Unit
            }

            1 -> {
                viewModel.repository.catalogCache.searchChannels(query)
            }

            2 -> {
                // The current time is read once, so programs are matched against the moment of the
                // call.
                viewModel.repository.epgDao.searchPrograms(query, System.currentTimeMillis())
            }

            3 -> {
                // Drops locked adult series from the matches, keyed by each entry's seriesId.
                viewModel.repository.withoutLockedAdult("series", viewModel.repository.seriesQueries.searchSeries(query, null)) { it.seriesId }
            }

            else -> {
                // The cast is unchecked, so an element that is not a VodEntity fails only when its
                // streamId is read.
                @Suppress("UNCHECKED_CAST")
                viewModel.repository.withoutLockedAdult("vod", viewModel.repository.vodStore.searchVod(query, null) as List<VodEntity>) { it.streamId }
            }
        }
    }
}
