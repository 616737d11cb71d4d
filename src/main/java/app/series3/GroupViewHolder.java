package app.series3;

import android.widget.LinearLayout;

import adapter.ItemHolder;
import app.home.ClickDispatcher;
import rows.RowBinding;
import app.settings.ContentAdapter;

public final class GroupViewHolder extends ItemHolder {

    public final ContentAdapter listener;
    public final RowBinding boundItem;

    public GroupViewHolder(final ContentAdapter listener
    , final RowBinding boundItem) {
        super((LinearLayout) boundItem.root);
        this.listener = listener;
        this.boundItem = boundItem;
        LinearLayout root = (LinearLayout) this.boundItem.root;

        // Code 19 routes the click, with this holder, to the listener.
        root.setOnClickListener(new ClickDispatcher(19, this.listener, this));
    }
}
