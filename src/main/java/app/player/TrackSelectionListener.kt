package app.player

import android.util.Log
import androidx.appcompat.app.AlertDialog
import androidx.media3.common.Player
import app.data.ContentRepository
import kotlin.jvm.internal.Ref

/**
 * Applies the option picked in the track dialog for one track type, then
 * forces the player to pick up the new parameters: a play/pause toggle for
 * live streams, a seek to the current position otherwise.
 */
class TrackSelectionListener(
    private val player: Player,
    private val dialogRef: Ref.ObjectRef<AlertDialog>,
    repository: ContentRepository,
    private val mode: Int,
    private val tracks: ArrayList<TrackDialogOption>,
) : Function1<Int, Unit> {
    /**
     * index must be within tracks, or the lookup below throws.
     */
    override fun invoke(index: Int) {
        // Command 29 not available: only close the dialog.
        if (!player.isCommandAvailable(Player.COMMAND_SET_TRACK_SELECTION_PARAMETERS)) {
            dialogRef.element.dismiss()
            return
        }
        // This is reached only after command 29 has been confirmed available.
        val selected = tracks[index]
        val params = player.trackSelectionParameters  // get current params directly

        val override = params.buildUpon()
        override.setTrackTypeDisabled(mode, selected.disabled)
        override.clearOverridesOfType(mode)
        // Null here means the chosen option carries no track override.
        val trackOverride = selected.override
        if (trackOverride != null) {
            override.addOverride(trackOverride)
            // Prefer the language of the chosen track for its track type.
            val chosenAudioFormat = trackOverride.mediaTrackGroup.getFormat(0)
            val codec = chosenAudioFormat.language
            if (!codec.isNullOrEmpty()) {
                // Only modes 1 and 3 get a codec-derived preference, and other modes skip it.
                if (mode == 1) {
                    override.setPreferredAudioLanguage(codec)
                } else if (mode == 3) {
                    override.setPreferredTextLanguage(codec)
                }
            }
        } else {
            // No override: clear the preferred language for this track type.
            if (mode == 1) { override.setPreferredAudioLanguage(null) }
            else if (mode == 3) { override.setPreferredTextLanguage(null) }
        }
        player.trackSelectionParameters = override.build()
        // Log the overrides now in effect
        Log.d("MEDIA3_BUG", "Post-assign overrides: ${player.trackSelectionParameters.overrides}")
        if (player.isCurrentMediaItemLive) {
            // Live: play/pause toggle to flush the new selection.
            player.playWhenReady = false
            player.playWhenReady = true
            Log.d("MEDIA3_BUG", "Live stream: play/pause toggle flush applied")
        } else {
            // VOD: seek to the current position to flush the new selection.
            val pos = player.currentPosition
            player.seekTo(pos)
            Log.d("MEDIA3_BUG", "VOD: seekTo($pos) flush applied")
        }

        // The dialog is dismissed only after the flush, on both the live and the VOD path.
        dialogRef.element.dismiss()
    }
}
