package coroutine

import kotlin.coroutines.CoroutineContext

/**
 * A continuation after a suspension point that returns a value of type `T`.
 */
interface Continuation2<in T> {
    /**
     * The context of the coroutine that corresponds to this continuation.
     */
    val context: CoroutineContext

    /**
     * Resumes the execution of the corresponding coroutine with the result of the last suspension point.
     */
    fun resumeWith(result: Any?)
}
