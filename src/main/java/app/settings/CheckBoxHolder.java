package app.settings;

import android.widget.CheckBox;

import s4.n1_2;

/**
 * Keeps a typed reference to the checkbox passed to the superclass.
 */
public final class CheckBoxHolder extends n1_2 {

    public final CheckBox checkBox;

    public CheckBoxHolder(CheckBox checkBox) {
        super(checkBox);
        this.checkBox = checkBox;
    }
}
