package app.home;

import android.view.View;

import com.renvalor.debridxtreamiptv.data.model.ContinueWatchingItem;

/**
 * Both modes do the same thing: the dialog is dismissed first, then onAction runs with the item,
 * so the action never sees it open.
 */
public final class DialogDismissClickListener implements View.OnClickListener {

    public final int mode;
    public final d9.k_2 dialog;
    public final bj.b_2 onAction;
    public final ContinueWatchingItem item;

    public DialogDismissClickListener(d9.k_2 dialog, bj.b_2 onAction, ContinueWatchingItem item, int mode) {
        this.mode = mode;
        this.dialog = dialog;
        this.onAction = onAction;
        this.item = item;
    }

    @Override
    public final void onClick(View v) {
        switch (mode) {
            case 0:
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
