/*
 * Holds a value with a lifetime in milliseconds and the wall-clock time of its construction.
 * Equality and hashing cover the value, that time and the lifetime, so equal data built in
 * different milliseconds compares unequal.
 */
package app.cache2

class CachedData(
    val data: Any?,
    val ttlMs: Long,
) {
    val createdAt: Long = System.currentTimeMillis()

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CachedData) return false
        if (data != other.data) return false
        if (createdAt != other.createdAt) return false
        return ttlMs == other.ttlMs
    }

    override fun hashCode(): Int {
        var result = data?.hashCode() ?: 0
        result = result * 31 + createdAt.hashCode()
        return result * 31 + ttlMs.hashCode()
    }

    override fun toString(): String {
        val age = (System.currentTimeMillis() - createdAt) / 1000
        val ttl = ttlMs / 1000
        // The check is strictly greater, so at an age exactly equal to ttlMs the entry is not yet
        // expired; ttlMs 1500 prints as ttl=1s because the division truncates.
        val expired = System.currentTimeMillis() - createdAt > ttlMs
        return buildString {
            append("CachedData(")
            append("age=").append(age).append("s, ")
            append("ttl=").append(ttl).append("s, ")
            append("expired=").append(expired)
            append(")")
        }
    }
}
