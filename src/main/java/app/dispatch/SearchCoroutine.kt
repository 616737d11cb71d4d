package app.dispatch

import android.util.Log
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope

// One lambda class shared by several search coroutines; [variant] selects the body.
@Suppress("UNCHECKED_CAST")
class SearchCoroutine(
    val viewModel: SearchViewModel,
    val query: String,
    completion: Continuation<*>?,
    val variant: Int,
) : SuspendLambda(2, completion as Continuation<Any?>?), Function2<CoroutineScope, Continuation<Unit>, Any?> {
    /**
     * Passes [variant] on unchanged so the new instance runs the same body. Any value other than 0
     * to 3 becomes 4.
     */
    override fun create(
        value: Any?,
        completion: Continuation<*>,
    ): Continuation<Unit> =
        when (variant) {
            0 -> SearchCoroutine(viewModel, query, completion, 0)
            1 -> SearchCoroutine(viewModel, query, completion, 1)
            2 -> SearchCoroutine(viewModel, query, completion, 2)
            3 -> SearchCoroutine(viewModel, query, completion, 3)
            else -> SearchCoroutine(viewModel, query, completion, 4)
        }

    /**
     * Builds a fresh instance on every call, so this object's state is never reused. The body
     * starts at once with a Unit result.
     */
    override fun invoke(
        p1: CoroutineScope,
        p2: Continuation<Unit>,
    ): Any? =
        when (variant) {
            0 -> (create(p1, p2) as SearchCoroutine).invokeSuspend(Result.success(Unit))
            1 -> (create(p1, p2) as SearchCoroutine).invokeSuspend(Result.success(Unit))
            2 -> (create(p1, p2) as SearchCoroutine).invokeSuspend(Result.success(Unit))
            3 -> (create(p1, p2) as SearchCoroutine).invokeSuspend(Result.success(Unit))
            else -> (create(p1, p2) as SearchCoroutine).invokeSuspend(Result.success(Unit))
        }

    /**
     * The incoming result is ignored. Variants 1 to 4 return the repository call's value as the
     * coroutine result.
     */
    override fun invokeSuspend(result: Result<Any?>): Any? {
        return when (variant) {
            // Loading is set before the try so the catch branch can clear it along with the error
            // message.
            0 -> {
                // Set loading state
                viewModel.mutableState.value = viewModel.mutableState.value.copy(isLoading = true, error = null)

                try {
                    // Prefer the already loaded series, then VOD; otherwise search globally.
                    if (viewModel.seriesLoaded) {
                        viewModel.searchCachedSeries(query)
                    } else if (viewModel.vodLoaded) {
                        viewModel.searchCachedVod(query)
                    } else {
                        Log.i("SearchScope", "GLOBAL search q='$query' (scope disabled)")
                        coroutineScope(GlobalSearchCoroutine(viewModel, query, null))
                    }
                } catch (e: Exception) {
                    Log.e("SearchViewModel", "Search failed", e)
                    viewModel.mutableState.value =
                        viewModel.mutableState.value.copy(
                            isLoading = false,
                            error = "Search failed. Please try again.",
                        )
                }
                // Variant 0 completes with Unit, not a search result.
                Unit
            }

            1 -> {
                viewModel.repository.liveRepository.searchLive(query)
            }

            2 -> {
                viewModel.repository.catalogRepository.searchCatalog(query)
            }

            3 -> {
                viewModel.repository.seriesRepository.searchSeries(query, null)
            }

            else -> {
                // Runs for variant 4 and for any variant outside 0 to 3.
                viewModel.repository.vodRepository.searchVod(query, null)
            }
        }
    }
}
