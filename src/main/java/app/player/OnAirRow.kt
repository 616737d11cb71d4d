/*
 * Holds one row's channel name, number, current title, logo, active flag and progress as an
 * immutable value.
 */
package app.player

data class OnAirRow(
    val name: String,
    val num: String,
    val nowTitle: String?,
    val logoUrl: String?,
    val isActive: Boolean,
    val progress: Int
)
