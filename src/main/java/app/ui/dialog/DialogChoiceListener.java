/*
 * A dialog click handler that ignores which button was pressed and applies the choice fixed at
 * construction. Choice 0 passes true to AppPrefs.applyDialogChoice, and any other value passes
 * false.
 */
package app.ui.dialog;

import android.content.DialogInterface;

import com.renvalor.debridxtreamiptv.ui.MainActivity;

import app.utils.AppPrefs;

public final class DialogChoiceListener implements DialogInterface.OnClickListener {
    public final int choice;
    public final MainActivity activity;

    public DialogChoiceListener(final MainActivity activity, final int choice) {
        this.choice = choice;
        this.activity = activity;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        // Only 0 maps to true; 1 and -1 both give false.
        switch (choice) {
            case 0:
                AppPrefs.applyDialogChoice(activity, true);
                break;
            default:
                AppPrefs.applyDialogChoice(activity, false);
                break;
        }
    }
}
