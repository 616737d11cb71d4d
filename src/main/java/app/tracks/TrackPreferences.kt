package app.tracks

import androidx.media3.common.TrackSelectionOverride
import androidx.media3.common.TrackSelectionParameters
import androidx.media3.common.Tracks

/** Puts a remembered track choice back into the player's track selection. */
object TrackPreferences {
    /**
     * Selects the [index]-th track of [trackType] (counted over all groups of that type, as
     * ContentRepository.selectedTrack counts) in [params]; false when there is no such track.
     */
    fun applyTrackIndex(groups: List<Tracks.Group>, trackType: Int, index: Int, params: TrackSelectionParameters.Builder): Boolean {
        var n = 0
        for (group in groups) {
            if (group.type != trackType) continue
            for (i in 0 until group.length) {
                if (n++ == index) {
                    params.setTrackTypeDisabled(trackType, false)
                    params.setOverrideForType(TrackSelectionOverride(group.mediaTrackGroup, i))
                    return true
                }
            }
        }
        return false
    }
}
