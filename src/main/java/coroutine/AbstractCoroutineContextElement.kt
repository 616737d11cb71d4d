/*
 * Base class for context elements that receive their key through the constructor.
 */
package coroutine

import kotlin.coroutines.CoroutineContext

abstract class AbstractCoroutineContextElement(override val key: CoroutineContext.Key<*>) : CoroutineContext.Element
