package app.result

/** Outcome of a repository call: [ResultSuccess] with its data, or [Error] with the cause. */
sealed class Result<out T>

data class ResultSuccess<out T>(val value: T) : Result<T>()

data class Error(val exception: Throwable) : Result<Nothing>()

typealias ApiResult = Result<Any?>
