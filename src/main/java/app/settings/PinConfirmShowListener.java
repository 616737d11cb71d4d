/*
 * Runs when the PIN dialog appears: replaces the positive button's click handler with ClickActions
 * mode 0, so a bad PIN shows an error without closing the dialog, then moves focus to the PIN
 * field.
 */
package app.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import kotlin.jvm.functions.Function1;

public final class PinConfirmShowListener implements DialogInterface.OnShowListener {

    public final AlertDialog dialog;
    public final EditText pinInput;
    public final Function1 onConfirm;
    public final Context context;

    public PinConfirmShowListener(AlertDialog alertDialog, EditText editText, Function1 function1, Context context) {
        super();
        this.dialog = alertDialog;
        this.pinInput = editText;
        this.onConfirm = function1;
        this.context = context;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        // getButton returns the button only once the dialog is shown, which is why this is wired
        // in onShow; -1 is DialogInterface.BUTTON_POSITIVE.
        this.dialog.getButton(-1).setOnClickListener(new ClickActions(this.pinInput, this.dialog, this.onConfirm, this.context, 0));
        this.pinInput.requestFocus();
    }
}
