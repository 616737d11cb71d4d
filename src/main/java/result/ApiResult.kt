package result

/** Outcome of a catalogue or guide call: [ResultSuccess] with its value, or [Error] with the cause. */
sealed class ApiResult<out T> {
    data class ResultSuccess<out T>(val value: T) : ApiResult<T>()

    data class Error(val cause: Throwable) : ApiResult<Nothing>()
}

typealias ResultSuccess<T> = ApiResult.ResultSuccess<T>

typealias Error = ApiResult.Error
