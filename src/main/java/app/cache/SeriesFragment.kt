package app.cache

class SeriesFragment(maxSize: Int, val kind: Int) : androidx.collection.LruCache<String, Any>(maxSize) {
    // Kind 1 weighs list values by their element count.
    public override fun sizeOf(key: String, value: Any): Int {
        return when (kind) {
            // Example: a 3-element list weighs 3072; an empty list weighs 0.
            1 -> if (value is List<*>) 1024 * value.size else 1024
            else -> super.sizeOf(key, value)
        }
    }
}
