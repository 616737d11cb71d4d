package app.player

import android.content.DialogInterface

/**
 * What follows a closed player menu, by kind: 1 (the audio menu) brings the controls back. The
 * tracks chosen there are remembered for the stream and series as they change, by
 * PlaybackEventListener.onTrackSelectionParametersChanged.
 */
class MenuCallback(val picker: AudioTrackPicker, val kind: Int) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface?) {
        when (kind) {
            1 -> {
                picker.host.playerView.showController()
            }
        }
    }
}
