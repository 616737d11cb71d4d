/*
 * Runs when a presenter's dialog is dismissed. It clears the presenter's dialog reference and, if
 * a view id was given, moves focus back to that view in the host's root view.
 */
package app.player;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

public final class FocusRestoreOnDismiss implements DialogInterface.OnDismissListener {
    public final DialogPresenter presenter;
    public final Dialog dialog;
    public final Integer focusId;

    public FocusRestoreOnDismiss(DialogPresenter dialogPresenter, Dialog dialog, Integer num) {
        this.presenter = dialogPresenter;
        this.dialog = dialog;
        this.focusId = num;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        View findViewById;
        DialogPresenter dialogPresenter = this.presenter;
        // The reference is cleared only if it still points to this dialog. If a newer dialog has
        // replaced it in the meantime, the newer one stays recorded.
        if (dialogPresenter.dialog == this.dialog) {
            dialogPresenter.dialog = null;
        }
        Integer num = this.focusId;
        // A null focusId, or an id not found under the root view, leaves focus where the system
        // puts it.
        if (num != null && (findViewById = dialogPresenter.host.rootView().findViewById(num.intValue())) != null) {
            findViewById.requestFocus();
        }
    }
}
