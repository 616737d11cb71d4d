/*
 * Click handler whose behavior is chosen by switching, with the four Object fields cast to
 * different types per branch. Mode 0 checks a four-digit PIN typed into a dialog, and any other
 * value opens the actions for a ContinueWatchingItem row.
 */
package app.settings;

import android.content.Context;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.debridxtream.tv.R;
import com.renvalor.debridxtreamiptv.data.model.ContinueWatchingItem;

import app.home.ContinueWatchingViewHolder;

import kotlin.jvm.functions.Function1;

public final class ClickActions implements View.OnClickListener {

    /**
     * Decides how first to fourth are cast in onClick; objects of the wrong type for a mode fail
     * there with a ClassCastException.
     */
    public final int switching;
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;

    public ClickActions(Object obj, Object obj2, Object obj3, Object obj4, int i) {
        super();
        this.switching = i;
        this.first = obj;
        this.second = obj2;
        this.third = obj3;
        this.fourth = obj4;
    }

    @Override
    public final void onClick(View view) {
        switch (this.switching) {
            case 0:
                EditText editText = (EditText) this.first;
                AlertDialog alertDialog = (AlertDialog) this.second;
                Function1 function1 = (Function1) this.third;
                Context context = (Context) this.fourth;
                Editable text = editText.getText();
                // A null Editable becomes an empty string, which then fails the length check below
                // and shows the hint error.
                String str = text != null ? text.toString() : null;
                String obj = str != null ? str : "";
                if (obj.length() != 4) {
                    editText.setError(context.getString(R.string.s_pin_hint));
                    return;
                } else {
                    for (int index = 0; index < obj.length(); index++) {
                        char digit = obj.charAt(index);
                        // ':' is the character right after '9', so this rejects anything outside
                        // '0' to '9'; for example "12a4" stops at 'a', sets the error and leaves
                        // the dialog open.
                        if ('0' > digit || digit >= ':') {
                            editText.setError(context.getString(R.string.s_pin_hint));
                            return;
                        }
                    }
                    // Only a valid PIN dismisses the dialog, and the dismissal comes before the
                    // callback receives the four-character string.
                    alertDialog.dismiss();
                    function1.invoke(obj);
                    return;
                }
            default:
                ContinueWatchingViewHolder viewHolder = (ContinueWatchingViewHolder) this.first;
                ContinueWatchingItem continueWatchingItem = (ContinueWatchingItem) this.second;
                Function1 function12 = (Function1) this.third;
                Function1 function13 = (Function1) this.fourth;
                viewHolder.showActions(continueWatchingItem, function12, function13, false);
                return;
        }
    }
}
