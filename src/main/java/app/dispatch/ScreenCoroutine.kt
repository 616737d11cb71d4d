@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.dispatch

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.SuspendLambda

/**
 * Coroutine bodies of the search screen: kind 0 collects the view model's results into the screen,
 * kind 1 runs that collection bound to the screen's view lifecycle.
 */
class ScreenCoroutine(
    val screen: SearchFragment,
    completion: Continuation<Any?>?,
    val kind: Int,
) : SuspendLambda(2, completion), (Any?, Any?) -> Any? {

    /** Resume point of this coroutine. */
    var label = 0

    @Suppress("UNCHECKED_CAST")
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> = when (kind) {
        // Each create returns a fresh instance of the same kind, so every invoke starts at label
        // 0.
        0 -> ScreenCoroutine(screen, completion as Continuation<Any?>, 0)
        else -> ScreenCoroutine(screen, completion as Continuation<Any?>, 1)
    } as Continuation<Unit>

    override fun invoke(p1: Any?, p2: Any?): Any? = when (kind) {
        // The collection never completes normally.
        0 -> {
            (create(p1, p2 as Continuation<*>) as ScreenCoroutine).invokeSuspend(Result.success(Unit))
            COROUTINE_SUSPENDED
        }
        else -> (create(p1, p2 as Continuation<*>) as ScreenCoroutine).invokeSuspend(Result.success(Unit))
    }

    override fun invokeSuspend(result: Result<Any?>): Any? {
        when (kind) {
            0 -> {
                when (label) {
                    0 -> {
                        result.getOrThrow()
                        val results = (screen.viewModelLazy.value as SearchViewModel).results
                        // The label is set before collect, so a resume goes to the label 1 branch.
                        label = 1
                        results.a.collect(ResultsCollector(screen, 0), this)
                        return COROUTINE_SUSPENDED
                    }
                    // Kind 0 has no normal return path. Resuming after collect always ends in a
                    // throw.
                    1 -> throw q4.c_2.g(result)
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
            }
            else -> {
                when (label) {
                    0 -> {
                        result.getOrThrow()
                        label = 1
                        // A fresh kind-0 coroutine runs under screen.D(). If that suspends, the
                        // resume lands at label 1 and then returns Unit.
                        if (androidx.lifecycle.u0_2.g(screen.D(), ScreenCoroutine(screen, null, 0), this) === COROUTINE_SUSPENDED) {
                            return COROUTINE_SUSPENDED
                        }
                    }
                    1 -> result.getOrThrow()
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                return Unit
            }
        }
    }
}
