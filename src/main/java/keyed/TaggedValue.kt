/*
 * Wraps a value with a function; equality and hashing use only the value and ignore the function.
 */
package keyed

class TaggedValue(val value: Any, val function: () -> Any) {

    override fun equals(other: Any?): Boolean {
        return this === other || (other != null && TaggedValue::class.java == other.javaClass && value == (other as TaggedValue).value)
    }

    override fun hashCode(): Int {
        return value.hashCode()
    }

}
