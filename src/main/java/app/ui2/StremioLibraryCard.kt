/*
 * Immutable display data for one library card, with progress as a whole-number percentage and a
 * click action.
 */
package app.ui2

data class StremioLibraryCard(
    val title: String,
    val year: String,
    val status: String,
    val statusColor: Int,
    val statusBg: Int,
    val hasProgress: Boolean,
    val progress: Int,
    val posterUrl: String?,
    val onClick: () -> Unit,
)
