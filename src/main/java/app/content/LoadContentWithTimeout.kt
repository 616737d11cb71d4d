package app.content

import com.renvalor.debridxtreamiptv.data.model.XtreamCategory
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.withTimeout
import java.util.concurrent.CancellationException

/**
 * Loads all home rows concurrently within a 15-second timeout, then hands the collected rows and
 * section errors to [DebridCatalogViewModel.applyCatalogResult]. Catalog fetches share a [Semaphore]
 * of six permits. If the whole load fails, the screen switches to [ErrorState].
 */
suspend fun DebridCatalogViewModel.loadContentWithTimeout(
    seriesCategories: List<XtreamCategory>,
    forceRefresh: Boolean,
    cacheMaxAge: Long,
) {
    try {
        val data =
            withTimeout(15_000L) {
                // coroutineScope ties the jobs together: one throwing cancels the rest and fails
                // the whole load. Errors returned as results only become section errors.
                coroutineScope {
                    // --- Aggregation state ---
                    val enabledRows = mutableListOf<DebridRow>()
                    val failedSections = mutableListOf<SectionError>()

                    // Per-row load params and page, rebuilt on each full load.
                    rowsById.clear()
                    rowsByType.clear()

                    // --- Semaphore to bound concurrent TMDB calls ---
                    val tmdbSemaphore = Semaphore(6)

                    // --- Own rows (not limited by the semaphore) ---
                    val cwDeferred = async { loadContinueWatching() }
                    val libDeferred = async { loadMyLibrary() }

                    // --- Trending sections (semaphore-controlled) ---
                    val trendingDeferred = async { loadTmdbTrending(tmdbSemaphore) }
                    val trendingSeriesDeferred = async { loadTmdbTrendingSeries(tmdbSemaphore) }

                    val allSpecs =
                        homeRowSpecs

                    val dynamicSources =
                        allSpecs.map { spec ->
                            Triple(spec.id, spec.title, RowLoadParams(spec.type, originalLanguage = spec.originalLanguage, watchProviders = spec.watchProviders, watchRegion = spec.watchRegion))
                        }

                    // Launch the dynamic row jobs in parallel (each row's params captured above).
                    val dynamicJobs =
                        dynamicSources.map { row ->
                            row to
                                async {
                                    // Each dynamic row gets the same six-permit semaphore as the
                                    // trending loads.
                                    loadDynamicRow(tmdbSemaphore, row)
                                }
                        }

                    // --- Collect own rows first ---
                    val cwResult = cwDeferred.await()
                    // Row order follows await order, not completion order: continue watching,
                    // library, trending movies, trending series, then homeRowSpecs in list order.
                    if (cwResult.isNotEmpty()) {
                        enabledRows.add(DebridRow("continue_watching", "Continue Watching", cwResult.map { it.toDebridContentItem() }, false))
                    }
                    val libResult = libDeferred.await()
                    if (libResult.isNotEmpty()) {
                        enabledRows.add(DebridRow("my_library", "My Library", libResult.map { it.toDebridContentItem() }, false))
                    }

                    // --- Collect predefined rows ---
                    HomeRowsLoader.buildSection(this@loadContentWithTimeout, enabledRows, failedSections, "trending_movies", "Trending Movies", null, trendingDeferred.await())
                    HomeRowsLoader.buildSection(this@loadContentWithTimeout, enabledRows, failedSections, "trending_series", "Trending Series", null, trendingSeriesDeferred.await())

                    // --- Collect dynamic rows in source order ---
                    for ((row, deferred) in dynamicJobs) {
                        val (id, title, params) = row
                        val result = deferred.await()
                        HomeRowsLoader.buildSection(
                            this@loadContentWithTimeout,
                            enabledRows,
                            failedSections,
                            id,
                            title,
                            params,
                            result,
                        )
                    }

                    CatalogLoadResult(enabledRows, failedSections)
                }
            }
        // This runs outside withTimeout, so only the fetching counts toward the 15 seconds.
        applyCatalogResult(data, seriesCategories, forceRefresh, cacheMaxAge)
    } catch (e: TimeoutCancellationException) {
        // This clause comes before the CancellationException one because a timeout is itself a
        // cancellation. Here it shows an error instead of being rethrown.
        mutableState.value = ErrorState(e.message ?: "Failed to load content")
    } catch (e: CancellationException) {
        // Other cancellations are rethrown so the Exception clause below doesn't swallow the
        // caller's cancellation.
        throw e
    } catch (e: Exception) {
        // Any failure of the whole load replaces the screen with an error state.
        mutableState.value = ErrorState(e.message ?: "Failed to load content")
    }
}
