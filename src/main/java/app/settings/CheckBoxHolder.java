/*
 * RecyclerView view holder whose whole item view is one CheckBox, kept in a typed field so binding
 * code needs no cast.
 */
package app.settings;

import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;

public final class CheckBoxHolder extends ViewHolder {

    public final CheckBox checkBox;

    public CheckBoxHolder(CheckBox checkBox) {
        super(checkBox);
        this.checkBox = checkBox;
    }
}
