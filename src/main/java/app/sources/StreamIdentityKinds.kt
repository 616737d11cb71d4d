package app.sources

/** Dedup key of an addon stream (see StreamIdentities.fromStream). */
sealed class StreamIdentity

/** The same torrent file: info hash and file index. */
data class InfoHashIdentity(val hash: String, val fileIndex: Int) : StreamIdentity()

/** The same release by normalized title within a 50 MiB size bucket. */
data class TitleSizeIdentity(val sizeBucket: Long, val title: String) : StreamIdentity()

/** No usable key: unique to one stream object. */
data class FallbackIdentity(val hex: String) : StreamIdentity()
