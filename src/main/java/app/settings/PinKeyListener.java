/*
 * Key handler for a PIN editor driven by a remote or keyboard, editing the digit arrays and cursor
 * kept on a DetailFragment. Each key-down becomes a PinKeyResult: up and down change the digit
 * under the cursor, left and right move the cursor, digit keys write and advance, and center or
 * Enter advances or asks to confirm. That result then decides redraw, confirm-button state and
 * whether the key is consumed.
 */
package app.settings;

import android.content.Context;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import kotlin.NoWhenBranchMatchedException;

import java.util.ArrayList;

public final class PinKeyListener implements View.OnKeyListener {

    public final long lockUntil;
    public final DetailFragment pinState;
    public final Context context;
    public final ArrayList pinItems;
    public final Button confirmButton;

    public PinKeyListener(long j, DetailFragment detailFragment, Context context, ArrayList arrayList, Button button) {
        super();
        this.lockUntil = j;
        this.pinState = detailFragment;
        this.context = context;
        this.pinItems = arrayList;
        this.confirmButton = button;
    }

    @Override
    public final boolean onKey(View view, int i, KeyEvent keyEvent) {
        DetailFragment pinState = this.pinState;
        boolean[] pinSet = pinState.pinSet;
        int[] pinValues = pinState.pinValues;
        // Only key-down is handled; key-up returns false and is not consumed.
        if (keyEvent.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }
        // Swallow repeats and keys arriving right after the dialog opened
        if (keyEvent.getRepeatCount() > 0 || SystemClock.uptimeMillis() < this.lockUntil) {
            return true;
        }
        PinKeyResult pinKeyResult;
        if (i == KeyEvent.KEYCODE_DPAD_UP) {
            pinState.changeDigit(1);
            pinKeyResult = PinKeyResult.CHANGED;
        } else if (i == KeyEvent.KEYCODE_DPAD_DOWN) {
            pinState.changeDigit(-1);
            pinKeyResult = PinKeyResult.CHANGED;
        } else if (i == KeyEvent.KEYCODE_DPAD_LEFT) {
            pinKeyResult = pinState.moveCursor(-1);
        } else if (i == KeyEvent.KEYCODE_DPAD_RIGHT) {
            pinKeyResult = pinState.moveCursor(1);
        } else if (i != KeyEvent.KEYCODE_DPAD_CENTER && i != KeyEvent.KEYCODE_ENTER && i != KeyEvent.KEYCODE_NUMPAD_ENTER) {
            // For example KEYCODE_7 stores 7 at the cursor and marks the slot set; on the last
            // slot the cursor stays, so a further digit overwrites it.
            if (KeyEvent.KEYCODE_0 <= i && i <= KeyEvent.KEYCODE_9) {
                int pinIndex = pinState.pinIndex;
                pinValues[pinIndex] = i - KeyEvent.KEYCODE_0;
                pinSet[pinIndex] = true;
                if (pinIndex < pinValues.length - 1) {
                    pinState.pinIndex = pinIndex + 1;
                }
                pinKeyResult = PinKeyResult.CHANGED;
            } else if (KeyEvent.KEYCODE_NUMPAD_0 <= i && i <= KeyEvent.KEYCODE_NUMPAD_9) {
                int pinIndex = pinState.pinIndex;
                pinValues[pinIndex] = i - KeyEvent.KEYCODE_NUMPAD_0;
                pinSet[pinIndex] = true;
                if (pinIndex < pinValues.length - 1) {
                    pinState.pinIndex = pinIndex + 1;
                }
                pinKeyResult = PinKeyResult.CHANGED;
            } else {
                pinKeyResult = PinKeyResult.IGNORED;
            }
        } else {
            // Center or Enter on an unset slot only redraws; on a set slot it moves right, and on
            // the set last slot it yields GO_CONFIRM once isComplete() holds, for example with
            // every slot set.
            int pinIndex = pinState.pinIndex;
            if (!pinSet[pinIndex]) {
                pinKeyResult = PinKeyResult.CHANGED;
            } else if (pinIndex < pinValues.length - 1) {
                pinState.pinIndex = pinIndex + 1;
                pinKeyResult = PinKeyResult.CHANGED;
            } else {
                pinKeyResult = pinState.isComplete() ? PinKeyResult.GO_CONFIRM : PinKeyResult.CHANGED;
            }
        }
        // Branches on the enum's ordinal, so reordering PinKeyResult constants changes which
        // outcome each gets: 0 leaves the key unconsumed, 1 redraws and enables confirm only when
        // complete, 2 redraws, enables and focuses confirm.
        switch (pinKeyResult.ordinal()) {
            case 0:
                return false;
            case 1:
                Timestamp.updatePinDisplay(this.context, this.pinItems, pinState);
                this.confirmButton.setEnabled(pinState.isComplete());
                return true;
            case 2:
                Timestamp.updatePinDisplay(this.context, this.pinItems, pinState);
                this.confirmButton.setEnabled(true);
                this.confirmButton.requestFocus();
                return true;
            default:
                throw new NoWhenBranchMatchedException();
        }
    }
}
