package app.player

import android.app.Dialog

class DialogPresenter(@JvmField val host: PlayerHost, val session: PlaybackSession) {
    @JvmField var dialog: Dialog? = null
    /** Replaces the current options dialog, restoring focus to [restoreFocusId] on dismiss. */
    fun show(dialog: Dialog, restoreFocusId: Int?) {
        // Listener cleared first, so dismissing the replaced dialog doesn't restore focus over the
        // new one.
        this.dialog?.setOnDismissListener(null)
        this.dialog?.dismiss()
        this.dialog = dialog
        dialog.setOnDismissListener(FocusRestoreOnDismiss(this, dialog, restoreFocusId))
        dialog.show()
    }
}
