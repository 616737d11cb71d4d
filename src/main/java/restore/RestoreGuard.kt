package restore

/** The screen ("SERIES_RESTORE", "VOD_RESTORE") whose focus restore runs; one at a time. */
object RestoreGuard {
    @JvmField
    var activeTag: String? = null
}
