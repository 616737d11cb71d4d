/*
 * Bottom-sheet button handler that closes the dialog and then hands the item to onAction. Both
 * mode branches run the same two steps, so the mode value does not change behaviour.
 */
package app.home;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import kotlin.jvm.functions.Function1;

import com.renvalor.debridxtreamiptv.data.model.ContinueWatchingItem;

public final class DialogDismissClickListener implements View.OnClickListener {

    public final int mode;
    public final BottomSheetDialog dialog;
    public final Function1 onAction;
    public final ContinueWatchingItem item;

    public DialogDismissClickListener(BottomSheetDialog dialog, Function1 onAction, ContinueWatchingItem item, int mode) {
        this.mode = mode;
        this.dialog = dialog;
        this.onAction = onAction;
        this.item = item;
    }

    @Override
    public final void onClick(View v) {
        switch (mode) {
            case 0:
                // Dismissing first means the sheet is already closing when onAction runs, even if
                // onAction throws.
                dialog.dismiss();
                onAction.invoke(item);
                return;
            default:
                dialog.dismiss();
                onAction.invoke(item);
                return;
        }
    }
}
