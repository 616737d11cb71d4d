/*
 * Passes the string at the clicked row of a list popup to a callback, then closes the popup.
 */
package app.series;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListPopupWindow;

import kotlin.jvm.functions.Function1;

public final class PopupItemClickListener implements AdapterView.OnItemClickListener {
    public final Function1 onSelect;
    public final String[] items;
    public final ListPopupWindow popup;

    public PopupItemClickListener(Function1 function1, String[] strArr, ListPopupWindow listPopupWindow) {
        this.onSelect = function1;
        this.items = strArr;
        this.popup = listPopupWindow;
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int i, long j) {
        // The row index goes straight into items, so the array must hold the popup's entries in
        // the same order; an index outside it throws. The callback runs before dismiss.
        this.onSelect.invoke(this.items[i]);
        this.popup.dismiss();
    }
}
