/*
 * A function object passed as a fold operation, whose integer mode selects string joining, context
 * merging, counting or collecting of w_2 elements. CombinedCoroutineContext.toString uses mode 0
 * with an empty string as the seed. The arguments arrive untyped, and each branch casts them to
 * the types it expects.
 */
package coroutine

import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext

import yl.w_2
import yl.z_2

// Fold operations over coroutine context elements, selected by [operation]
class ContextFoldOperation(private val operation: Int) : (Any?, Any?) -> Any? {

    override fun invoke(t1: Any?, t2: Any?): Any? {
        when (operation) {
            0 -> {
                val acc = t1 as String
                val element = t2 as CoroutineContext.Element
                // The first element gets no separator, so folding A then B gives "A, B".
                return if (acc.isEmpty()) element.toString() else "$acc, $element"
            }

            1 -> {
                // Adds the element while keeping the continuation interceptor outermost
                val left = t1 as CoroutineContext
                val element = t2 as CoroutineContext.Element
                // Any existing element with the same key is removed, so the new element replaces
                // it.
                var acc = left.minusKey(element.key)
                // When nothing else is left, the element alone is the result.
                if (acc === EmptyCoroutineContext) return element

                // Without an interceptor, the element is simply placed in front.
                val interceptor = acc[ContinuationInterceptor]
                    ?: return CombinedCoroutineContext(element, acc)
                acc = acc.minusKey(ContinuationInterceptor)
                acc = when {
                    acc === EmptyCoroutineContext -> CombinedCoroutineContext(interceptor, element)
                    else -> CombinedCoroutineContext(interceptor, CombinedCoroutineContext(element, acc))
                }
                return acc
            }

            2 -> {
                return t1 as Boolean
            }

            3 -> {
                return (t1 as CoroutineContext).plus(t2 as CoroutineContext.Element)
            }

            4 -> {
                return (t1 as CoroutineContext).plus(t2 as CoroutineContext.Element)
            }

            5 -> {
                // Adds one per element visited.
                return (t1 as Int) + 1
            }

            6 -> {
                val element = t2 as CoroutineContext.Element
                if (element is w_2<*>) {
                    // A non-Int accumulator counts as 1, and a zero count returns the w_2 element
                    // itself instead of a number.
                    val count = t1 as? Int ?: 1
                    return if (count == 0) element else count + 1
                }
                return t1
            }

            7 -> {
                return when {
                    // The first w_2 found is kept, and later elements leave it unchanged.
                    t1 == null -> t2 as? w_2<*>
                    else -> t1 as w_2<*>
                }
            }

            else -> {
                return when (t2) {
                    is w_2<*> -> {
                        @Suppress("UNCHECKED_CAST")
                        val el = t2 as w_2<Any?>
                        // For a w_2 element, the value from b is stored at slot d of t1.b and the
                        // element at slot d of t1.c, then d is advanced. Any other element passes
                        // t1 through unchanged.
                        val value = el.b((t1 as z_2).a)
                        t1.b[t1.d] = value
                        t1.c[t1.d] = el
                        t1.d++
                        t1
                    }

                    else -> t1
                }
            }
        }
    }
}
