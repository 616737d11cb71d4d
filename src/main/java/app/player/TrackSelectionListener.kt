package app.player

import app.search.o1_2
import android.util.Log
import app.data.ContentRepository
import g2.b0_2
import h.g_2
import kotlin.jvm.internal.Ref
import t2.h_2
import t2.i
import w1.l0

/**
 * Applies the option picked in the track dialog for one track type, then
 * forces the player to pick up the new parameters: a play/pause toggle for
 * live streams, a seek to the current position otherwise.
 */
class TrackSelectionListener(
    private val player: l0,
    private val dialogRef: Ref.ObjectRef<g_2>,
    repository: ContentRepository,
    private val mode: Int,
    private val tracks: ArrayList<TrackDialogOption>,
) : Function1<Int, Unit> {
    /**
     * index must be within tracks, or the lookup below throws.
     */
    override fun invoke(index: Int) {
        // Command 29 not available: only close the dialog.
        if (!(player as o1_2).B0(29)) {
            dialogRef.element.dismiss()
            return
        }
        // This is reached only after command 29 has been confirmed available.
        val selected = tracks[index]
        val params = (player as b0_2).w1()  // get current params directly

        val override = h_2(params)
        override.l(mode, selected.disabled)
        override.b(mode)
        // Null here means the chosen option carries no track override.
        val trackOverride = selected.trackOverride
        if (trackOverride != null) {
            override.a(trackOverride)
            // Prefer the language of the chosen track for its track type.
            val chosenAudioFormat = trackOverride.a.d[0]
            val codec = chosenAudioFormat.d
            if (!codec.isNullOrEmpty()) {
                // Only modes 1 and 3 get a codec-derived preference, and other modes skip it.
                if (mode == 1) {
                    override.j(codec)
                } else if (mode == 3) {
                    override.k(codec)
                }
            }
        } else {
            // No override: clear the preferred language for this track type.
            if (mode == 1) { override.j(null) }
            else if (mode == 3) { override.k(null) }
        }
        player.M1(i(override))
        // Log the overrides now in effect
        Log.d("MEDIA3_BUG", "Post-assign overrides: ${(player as b0_2).w1().q.f}")
        if (player.C0()) {
            // Live: play/pause toggle to flush the new selection.
            player.J1(false)
            player.J1(true)
            Log.d("MEDIA3_BUG", "Live stream: play/pause toggle flush applied")
        } else {
            // VOD: seek to the current position to flush the new selection.
            val pos = player.n1()
            player.T0(5, pos)
            Log.d("MEDIA3_BUG", "VOD: seekTo($pos) flush applied")
        }

        // The dialog is dismissed only after the flush, on both the live and the VOD path.
        dialogRef.element.dismiss()
    }
}
