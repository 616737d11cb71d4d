/*
 * Text watcher for a PIN field that, after each edit, passes the whole current text with the item
 * list, pin state and two views to DeviceMatcher.onPinChanged; null text is sent as an empty
 * string.
 */
package app.settings;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import device.DeviceMatcher;

import java.util.ArrayList;

public final class PinTextWatcher implements TextWatcher {

    public final ArrayList items;
    public final PlaybackState2 pinState;
    public final TextView pinText;
    public final View pinView;

    public PinTextWatcher(ArrayList arrayList, PlaybackState2 playbackState2, TextView textView, View view) {
        super();
        this.items = arrayList;
        this.pinState = playbackState2;
        this.pinText = textView;
        this.pinView = view;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        String str = editable != null ? editable.toString() : null;
        String obj = str == null ? "" : str;
        DeviceMatcher.onPinChanged(this.items, this.pinState, this.pinText, this.pinView, obj);
    }

    /**
     * No work before or during an edit; only the final text in afterTextChanged is used.
     */
    @Override
    public final void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }
}
