/*
 * Click handler that both dismisses a bottom sheet and runs an action, with switching setting the
 * order. Mode 0 dismisses before the action, while 1 and any other value run the action first and
 * dismiss afterwards.
 */
package app.settings;

import android.view.View;

import kotlin.jvm.functions.Function0;

import com.google.android.material.bottomsheet.BottomSheetDialog;

public final class DismissAfterClick implements View.OnClickListener {

    public final int switching;
    public final Function0 action;
    public final BottomSheetDialog dialog;

    public DismissAfterClick(Function0 function0, BottomSheetDialog optionsBottomSheet, int i) {
        super();
        this.switching = i;
        this.action = function0;
        this.dialog = optionsBottomSheet;
    }

    @Override
    public final void onClick(View view) {
        // Cases 1 and default behave the same; only 0 changes the order.
        switch (this.switching) {
            case 0:
                this.dialog.dismiss();
                this.action.invoke();
                return;
            case 1:
                this.action.invoke();
                this.dialog.dismiss();
                return;
            default:
                this.action.invoke();
                this.dialog.dismiss();
                return;
        }
    }

    /**
     * Shorthand for mode 0, so the sheet is dismissed before the action runs.
     */
    public DismissAfterClick(BottomSheetDialog optionsBottomSheet, Function0 function0) {
        this.switching = 0;
        this.dialog = optionsBottomSheet;
        this.action = function0;
    }
}
