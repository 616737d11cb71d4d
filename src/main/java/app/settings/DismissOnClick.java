/*
 * View click handler that dismisses the given bottom sheet; all six branches, default included,
 * make the same dismiss() call, so index does not change behavior and the clicked view is unused.
 */
package app.settings;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialog;

public final class DismissOnClick implements View.OnClickListener {

    public final int index;
    public final BottomSheetDialog dialog;

    public DismissOnClick(BottomSheetDialog optionsBottomSheet, int i) {
        super();
        this.index = i;
        this.dialog = optionsBottomSheet;
    }

    @Override
    public final void onClick(View view) {
        switch (this.index) {
            case 0:
                this.dialog.dismiss();
                return;
            case 1:
                this.dialog.dismiss();
                return;
            case 2:
                this.dialog.dismiss();
                return;
            case 3:
                this.dialog.dismiss();
                return;
            case 4:
                this.dialog.dismiss();
                return;
            default:
                this.dialog.dismiss();
                return;
        }
    }
}
