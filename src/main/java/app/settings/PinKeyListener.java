package app.settings;

import android.content.Context;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import kotlin.NoWhenBranchMatchedException;

import java.util.ArrayList;

/**
 * Handles D-pad, number-row and numpad keys for the PIN digit slots.
 */
public final class PinKeyListener implements View.OnKeyListener {

    /**
     * An uptime in milliseconds, not a flag.
     */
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
        // Only ACTION_DOWN is handled; other actions stay unconsumed.
        if (keyEvent.getAction() != 0) {
            return false;
        }
        // Swallow repeats and keys arriving right after the dialog opened
        if (keyEvent.getRepeatCount() > 0 || SystemClock.uptimeMillis() < this.lockUntil) {
            return true;
        }
        PinKeyResult pinKeyResult;
        // 19/20 are DPAD_UP/DOWN, 21/22 are LEFT/RIGHT, 23, 66 and 160 are centre and enter keys.
        if (i == 19) {
            pinState.changeDigit(1);
            pinKeyResult = PinKeyResult.CHANGED;
        } else if (i == 20) {
            pinState.changeDigit(-1);
            pinKeyResult = PinKeyResult.CHANGED;
        } else if (i == 21) {
            pinKeyResult = pinState.moveCursor(-1);
        } else if (i == 22) {
            pinKeyResult = pinState.moveCursor(1);
        } else if (i != 23 && i != 66 && i != 160) {
            // KEYCODE_0..9 are 7..16, so KEYCODE_5 (12) stores 5.
            if (7 <= i && i < 17) {
                int pinIndex = pinState.pinIndex;
                pinValues[pinIndex] = i - 7;
                pinSet[pinIndex] = true;
                // The cursor advances but never past the last slot.
                if (pinIndex < pinValues.length - 1) {
                    pinState.pinIndex = pinIndex + 1;
                }
                pinKeyResult = PinKeyResult.CHANGED;
            } else if (144 <= i && i < 154) {
                int pinIndex = pinState.pinIndex;
                pinValues[pinIndex] = i - 144;
                pinSet[pinIndex] = true;
                if (pinIndex < pinValues.length - 1) {
                    pinState.pinIndex = pinIndex + 1;
                }
                pinKeyResult = PinKeyResult.CHANGED;
            } else {
                pinKeyResult = PinKeyResult.IGNORED;
            }
        } else {
            int pinIndex = pinState.pinIndex;
            if (!pinSet[pinIndex]) {
                // A confirm key on an empty slot is consumed without moving.
                pinKeyResult = PinKeyResult.CHANGED;
            } else if (pinIndex < pinValues.length - 1) {
                pinState.pinIndex = pinIndex + 1;
                pinKeyResult = PinKeyResult.CHANGED;
            } else {
                // Confirming on the last set slot goes to the button only when every slot is set.
                pinKeyResult = pinState.isComplete() ? PinKeyResult.GO_CONFIRM : PinKeyResult.CHANGED;
            }
        }
        // Ordinal 0 leaves the key unconsumed. Any ordinal beyond 2 throws.
        switch (pinKeyResult.ordinal()) {
            case 0:
                return false;
            case 1:
                Timestamp.updatePinDisplay(this.context, this.pinItems, pinState);
                // The button tracks completeness after each edit.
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
