package app.seek

import android.view.View
import app.player.PlaybackOverlay

/** The VOD time bar's focus: while it has focus the seek overlay is lit and the status row dimmed. */
internal class SeekFocusListener(val overlay: PlaybackOverlay, val kind: Int) : View.OnFocusChangeListener {
    override fun onFocusChange(v: View, hasFocus: Boolean) = overlay.setControlsFocused(hasFocus)
}
