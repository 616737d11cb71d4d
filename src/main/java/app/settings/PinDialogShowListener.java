/*
 * Wires up a D-pad PIN dialog when it appears: draws the current digits, disables the confirm
 * button, routes confirm clicks to the deferred action, and hands key input on the digits view to
 * a PinKeyListener sharing the same digit list and pin state.
 */
package app.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import com.debridxtream.tv.R;

import java.util.ArrayList;

public final class PinDialogShowListener implements DialogInterface.OnShowListener {

    public final AlertDialog dialog;
    public final Context context;
    public final ArrayList pinDigits;
    public final DetailFragment pinState;
    public final View dialogView;
    public final DeferredAction confirmAction;

    public PinDialogShowListener(AlertDialog alertDialog, Context context, ArrayList arrayList, DetailFragment detailFragment, View view, DeferredAction deferredAction) {
        super();
        this.dialog = alertDialog;
        this.context = context;
        this.pinDigits = arrayList;
        this.pinState = detailFragment;
        this.dialogView = view;
        this.confirmAction = deferredAction;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        Button button = this.dialog.getButton(-1);
        Context context = this.context;
        Timestamp.updatePinDisplay(context, this.pinDigits, this.pinState);
        // Disabled here; PinKeyListener re-enables it once the pin state reports complete.
        button.setEnabled(false);
        button.setOnClickListener(new ViewClickListener(this.confirmAction, 0));
        View view = this.dialogView.findViewById(R.id.pin_digits);
        // Keys are swallowed until 600 ms after this moment; uptimeMillis is the clock
        // PinKeyListener compares against, so both must stay on the same time base.
        long elapsedMillis = SystemClock.uptimeMillis() + 600;
        DetailFragment detailFragment = this.pinState;
        view.setOnKeyListener(new PinKeyListener(elapsedMillis, detailFragment, context, this.pinDigits, button));
        view.requestFocus();
    }
}
