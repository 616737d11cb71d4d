/*
 * An immutable context node that holds one element and a left context, so chained nodes form a
 * linked list ending in a lone element. Lookups walk leftwards from the newest element. Fold
 * visits the innermost element first. minusKey rebuilds only the nodes in front of the removed
 * element. Equality compares sizes, then checks that every element of one chain is found by its
 * key in the other.
 */
package coroutine

import java.io.Serializable

import kotlin.coroutines.CoroutineContext

class CombinedCoroutineContext(private val element: CoroutineContext.Element, private val left: CoroutineContext) : CoroutineContext, Serializable {
    override fun <E : CoroutineContext.Element> get(key: CoroutineContext.Key<E>): E? {
        var cur = this
        while (true) {
            // An element answers a lookup with itself when the keys match, so the first match
            // nearest the front wins.
            cur.element[key]?.let { return it }
            val next = cur.left
            if (next is CombinedCoroutineContext) {
                cur = next as CombinedCoroutineContext
            } else {
                // A left that is not a combined node is the end of the chain, so it answers the
                // lookup itself.
                return next[key]
            }
        }
    }

    override fun <R> fold(initial: R, operation: (R, CoroutineContext.Element) -> R): R {
        // Folding the left first applies the oldest element first and this node's element last.
        return operation.invoke(left.fold(initial, operation), element)
    }

    override fun minusKey(key: CoroutineContext.Key<*>): CoroutineContext {
        // If this node's own element has the key, dropping it leaves just the left context.
        element[key]?.let { return left }
        return left.minusKey(key).let {
            when {
                // An unchanged left means the key was absent, so this node is reused without
                // allocating.
                it === left -> this
                // When nothing remains on the left, the lone element is the whole context.
                it === EmptyCoroutineContext -> element
                else -> CombinedCoroutineContext(element, it)
            }
        }
    }

    override fun hashCode(): Int {
        return left.hashCode() + element.hashCode()
    }

    override fun equals(other: Any?): Boolean {
        // Sizes are checked first, so a chain holding only some of these elements cannot compare
        // equal.
        return this === other || other is CombinedCoroutineContext && other.size() == size() && other.containsAll(this)
    }

    override fun toString(): String {
        // Mode 0 joins the elements innermost first, for example "[A, B]".
        return "[" + (fold<Any?>("", ContextFoldOperation(0)) as String) + ']'
    }

    private fun size(): Int {
        var cur = this
        // The count starts at 2 because the last node holds its own element and its non-combined
        // left, so three nodes give 4.
        var size = 2
        while (true) {
            cur = cur.left as? CombinedCoroutineContext ?: return size
            size++
        }
    }

    private fun contains(element: CoroutineContext.Element): Boolean {
        return get(element.key) == element
    }

    private fun containsAll(context: CombinedCoroutineContext): Boolean {
        var cur = context
        while (true) {
            if (!contains(cur.element)) return false
            val next = cur.left
            if (next is CombinedCoroutineContext) {
                cur = next
            } else {
                return contains(next as CoroutineContext.Element)
            }
        }
    }
}
