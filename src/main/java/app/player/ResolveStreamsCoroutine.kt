/*
 * Collects stream sources for one title from two lookups and joins them, with the provider's
 * debrid streams first and then streams fetched by the file name taken from preloadedSourceUrl.
 * Each lookup turns any failure other than cancellation into an empty list, so a failure on one
 * side never drops the results of the other.
 */
package app.player

import app.data.ContentRepository
import app.sources.SourceResolver
import kotlin.coroutines.cancellation.CancellationException

suspend fun resolveStreams(
    contentId: String?,
    streamApiBasePath: String?,
    addonAssetBase: String?,
    preloadedSourceUrl: String?,
    serviceLocator: ContentRepository,
): List<StreamSource> {
    // Returns early only when all four inputs are null or blank.
    if (contentId.isNullOrBlank() && streamApiBasePath.isNullOrBlank() && addonAssetBase.isNullOrBlank() &&
        preloadedSourceUrl.isNullOrBlank()
    ) {
        return emptyList()
    }

    val list = try {
        serviceLocator.sourceProvider.getStreams(contentId, addonAssetBase, "debrid", null, streamApiBasePath)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Throwable) {
        emptyList()
    }

    val m3uStreams = try {
        val cleanFileName = SourceResolver.extractFileName(preloadedSourceUrl)
        if (cleanFileName == null) {
            emptyList()
        } else {
            val m3uRaw = serviceLocator.xtreamRepository.vodRepository
                .fetchStreams(cleanFileName, null)
            // The display name prefers preloadedSourceUrl and falls back to addonAssetBase.
            val displayName = preloadedSourceUrl ?: addonAssetBase
            SourceResolver.buildSources(displayName, null, m3uRaw)
        }
    } catch (e: CancellationException) {
        throw e
    } catch (e: Throwable) {
        emptyList()
    }

    return list + m3uStreams
}
