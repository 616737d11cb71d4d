/*
 * Dialog button handler that only dismisses the dialog; neither index nor the clicked button
 * changes the outcome, since every branch makes the same dismiss() call.
 */
package app.settings;

import android.content.DialogInterface;

public final class DismissClickListener implements DialogInterface.OnClickListener {

    /**
     * Any value, in or out of 0 to 2, behaves alike.
     */
    public final int index;

    public DismissClickListener(int i) {
        super();
        this.index = i;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.index) {
            case 0:
                dialogInterface.dismiss();
                break;
            case 1:
                dialogInterface.dismiss();
                break;
            case 2:
                dialogInterface.dismiss();
                break;
            default:
                dialogInterface.dismiss();
                break;
        }
    }
}
