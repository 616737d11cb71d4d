/*
 * Dialog button handler that runs a callback: mode 0 invokes it without calling dismiss() itself,
 * while any other mode calls dismiss() first and then invokes it.
 */
package app.settings;

import android.content.DialogInterface;

import kotlin.jvm.functions.Function0;

public final class DialogButtonListener implements DialogInterface.OnClickListener {

    public final int switching;
    public final Function0 action;

    public DialogButtonListener(int i, Function0 function0) {
        super();
        this.switching = i;
        this.action = function0;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.switching) {
            case 0:
                this.action.invoke();
                return;
            default:
                dialogInterface.dismiss();
                this.action.invoke();
                return;
        }
    }
}
