package util

import kotlinx.coroutines.CancellationException
import result.ApiResult

/** [block]'s value as [ApiResult.ResultSuccess], or its failure as [ApiResult.Error]; cancellation passes through. */
suspend fun <T> runCatchingSuspend(block: suspend () -> T): ApiResult<T> = try {
    ApiResult.ResultSuccess(block())
} catch (e: CancellationException) {
    throw e
} catch (e: Exception) {
    ApiResult.Error(e)
}
