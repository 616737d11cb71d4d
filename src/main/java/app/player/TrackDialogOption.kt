/*
 * Holds one track dialog entry: its label, a disabled flag and an optional track selection
 * override.
 */
package app.player

import androidx.media3.common.TrackSelectionOverride

data class TrackDialogOption(
    val label: String,
    val disabled: Boolean = false,
    val override: TrackSelectionOverride? = null,
)
