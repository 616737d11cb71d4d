package app.series3;

import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;
import app.model.EpisodeItem;
import rows.RowBinding;

public final class GroupViewHolder extends RecyclerView.ViewHolder {

    public final StreamOptionsAdapter listener;
    public final RowBinding boundItem;

    public GroupViewHolder(final StreamOptionsAdapter listener
    , final RowBinding boundItem) {
        super(boundItem.root);
        this.listener = listener;
        this.boundItem = boundItem;
        LinearLayout root = this.boundItem.root;

        // Code 19 routes the click, with this holder, to the listener: the option of the clicked row
        // goes to the adapter's option listener (app.home.ClickDispatcher's role 19, inlined).
        root.setOnClickListener(v -> {
            Object item = listener.getExtra().size() > getBindingAdapterPosition() && getBindingAdapterPosition() >= 0
                    ? listener.getExtra().get(getBindingAdapterPosition()) : null;
            if (item instanceof OptionRow) {
                listener.getItems().invoke(((OptionRow) item).getOption());
            }
        });
    }
}
