/*
 * Wraps an upstream flow and handles each collection in one way, chosen by the integer kind set at
 * construction. The options are a wrapping collector, a completion hook, a one-shot failure
 * handler, a predicate-driven retry loop, a stateful collector, an abortable collector, or a
 * mapping collector. The argument is cast to whatever type the chosen kind expects, so a
 * mismatched kind and argument fail with ClassCastException when collect runs.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.series

import adapters.MappingCollector
import app.flow2.FavoriteEpgCollector
import app.flow2.SwitchingCollector
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.catchImpl
import kotlinx.coroutines.flow.internal.AbortFlowException
import kotlinx.coroutines.flow.onCompletion
import mapping.ItemMapper
import transform.FlowTransform
import kotlin.jvm.internal.Ref

/**
 * Flow wrapping [upstream]; [kind] selects how values and failures are handled.
 */
class ResilientFlow(
    private val upstream: Flow<Any?>,
    private val argument: Any?,
    private val kind: Int
) : Flow<Any?> {

    /**
     * Shortcut for kind 1, where onDone runs through onCompletion and receives the failure, or
     * null on normal completion.
     */
    constructor(
        upstream: Flow<Any?>,
        onDone: suspend FlowCollector<Any?>.(Throwable?) -> Unit
    ) : this(upstream, onDone, 1)

    override suspend fun collect(collector: FlowCollector<Any?>) {
        when (kind) {
            0 -> upstream.collect(
                SwitchingCollector(2, collector, argument as SeriesDetailViewModel)
            )
            1 -> upstream
                .onCompletion(argument as suspend FlowCollector<Any?>.(Throwable?) -> Unit)
                .collect(collector)
            2 -> {
                // catchImpl returns the upstream failure, or null when upstream completed, while
                // exceptions thrown by the downstream collector still propagate.
                val cause = upstream.catchImpl(collector)
                if (cause != null) {
                    val action = argument as suspend FlowCollector<Any?>.(Throwable) -> Unit
                    // The handler runs once with the same collector, so it can emit fallback
                    // values, and the failure is not rethrown afterwards.
                    action(collector, cause)
                }
            }
            3 -> {
                // Re-collects upstream while the predicate allows another attempt.
                val predicate = argument as suspend FlowCollector<Any?>.(Throwable, Long) -> Boolean
                var attempt = 0L
                var retry: Boolean
                do {
                    retry = false
                    val cause = upstream.catchImpl(collector)
                    if (cause != null) {
                        // The predicate receives a zero-based attempt count: the first failure
                        // passes 0, and if it answers true, upstream is collected again and the
                        // next failure passes 1.
                        if (predicate(collector, cause, attempt)) {
                            retry = true
                            attempt++
                        } else {
                            throw cause
                        }
                    }
                } while (retry)
            }
            4 -> {
                // A new holder is made per collect call, so state from one collection never
                // carries into the next.
                val previous = Ref.ObjectRef<Any?>()
                upstream.collect(FavoriteEpgCollector(previous, collector, argument as FlowTransform))
            }
            5 -> {
                val whileCollector = SwitchingCollector(10, argument as FlowTransform, collector)
                try {
                    upstream.collect(whileCollector)
                } catch (e: AbortFlowException) {
                    // Only the abort raised by this collector ends collection normally.
                    if (e.owner !== whileCollector) throw e
                    // Even after an owned abort, a cancelled coroutine throws here instead of
                    // finishing quietly.
                    currentCoroutineContext().ensureActive()
                }
            }
            else -> upstream.collect(MappingCollector(collector, argument as ItemMapper))
        }
    }
}
