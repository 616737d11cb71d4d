package repository

/** Whether a debrid service already holds a source: not yet asked, being asked, or the answer. */
enum class CacheState { UNKNOWN, PENDING, VERIFIED_CACHED, NOT_CACHED, UNCACHED }
