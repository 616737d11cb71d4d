/*
 * Pairs a chip label with its size cap in bytes; null means no cap.
 */
package app.filter

data class SizeFilterOption(
    val label: String,
    val maxSizeBytes: Long?
)
