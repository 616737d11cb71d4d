package app.ui2;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.debridxtream.tv.R;
import com.renvalor.debridxtreamiptv.ui.debrid.stremio.TopAlignRecyclerView;

/**
 * Focuses item index of row position in a TopAlignRecyclerView once the row is laid out (mode 0 of
 * FocusRetryRunnable, moved); a row without items takes focus itself.
 */
public final class RowFocusRunnable implements Runnable {
    public final int index;
    public final int position;
    public final Object target;

    public RowFocusRunnable(final Object target, final int position, final int index) {
        this.target = target;
        this.position = position;
        this.index = index;
    }

    @Override
    public final void run() {
        final TopAlignRecyclerView topAlignRecyclerView = (TopAlignRecyclerView)this.target;
        // A newer target position has replaced this one, so this stale request does nothing.
        if (topAlignRecyclerView.targetPosition != this.position) {
            return;
        }
        final RecyclerView.ViewHolder viewHolderForAdapterPosition = topAlignRecyclerView.findViewHolderForAdapterPosition(this.position);
        View view = null;
        View view2;
        if (viewHolderForAdapterPosition == null || (view2 = viewHolderForAdapterPosition.itemView) == null) {
            // When no holder or item view is found, the layout manager is asked for the view
            // instead.
            final RecyclerView.LayoutManager layoutManager = topAlignRecyclerView.getLayoutManager();
            if (layoutManager != null) {
                view2 = layoutManager.findViewByPosition(this.position);
            }
            else {
                view2 = null;
            }
        }
        if (view2 != null) {
            view = view2.findViewById(R.id.rv_stremio_row_items);
        }
        final RecyclerView recyclerView = (RecyclerView)view;
        // A row without the inner item list takes focus itself.
        if (recyclerView == null) {
            if (view2 != null) {
                view2.requestFocus();
            }
        }
        else {
            final RecyclerView.Adapter<?> itemAdapter = recyclerView.getAdapter();
            int itemCount;
            if (itemAdapter != null) {
                itemCount = itemAdapter.getItemCount();
            }
            else {
                itemCount = 0;
            }
            // An empty inner list also leaves focus on the row itself.
            if (itemCount == 0) {
                view2.requestFocus();
            }
            else {
                // index is bounded to 0..itemCount-1 before it is used as the inner position.
                final int clamp = Math.max(0, Math.min(this.index, itemCount - 1));
                recyclerView.scrollToPosition(clamp);
                // The final focus step is posted to the inner list, so it runs on a later pass of
                // the message queue.
                recyclerView.post(() -> TopAlignRecyclerView.focusItem(recyclerView, clamp));
            }
        }
    }
}
