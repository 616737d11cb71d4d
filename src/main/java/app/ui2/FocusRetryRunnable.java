package app.ui2;

import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.live.CategoryFocusHelper;

import com.debridxtream.tv.R;
import com.renvalor.debridxtreamiptv.ui.debrid.stremio.TopAlignRecyclerView;

import hj.g0_2;
import s4.n1_2;
import s4.q0_2;

/**
 * Mode 0 focuses an item inside one row of a TopAlignRecyclerView; any other mode retries category
 * focus through a CategoryFocusHelper, where index counts the attempts.
 */
public final class FocusRetryRunnable implements Runnable {
    public final int index;
    public final int mode;
    public final int position;
    public final Object target;

    public FocusRetryRunnable(final Object target, final int position, final int index, final int mode) {
        this.mode = mode;
        this.target = target;
        this.position = position;
        this.index = index;
    }

    @Override
    public final void run() {
        final int mode = this.mode;
        if (mode != 0) {
            // While the host is not ready the run ends with no further retry.
            if (((CategoryFocusHelper)this.target).host.isReady()) {
                try {
                    final n1_2 holder = ((CategoryFocusHelper)this.target).recycler.J(this.position);
                    if (holder != null) {
                        final View itemView = holder.a;
                        // Stops as soon as the item view accepts focus; otherwise another attempt
                        // follows.
                        if (itemView != null && itemView.requestFocus()) {
                            return;
                        }
                    }
                    // Give up after three retries.
                    if (this.index >= 3) {
                        return;
                    }
                    ((CategoryFocusHelper)this.target).requestCategoryFocus(this.index + 1);
                }
                catch (Exception ex) {
                    Log.e("LiveFragment", "Error requesting category focus", (Throwable)ex);
                }
            }
            return;
        }
        final TopAlignRecyclerView topAlignRecyclerView = (TopAlignRecyclerView)this.target;
        // A newer target position has replaced this one, so this stale request does nothing.
        if (topAlignRecyclerView.targetPosition != this.position) {
            return;
        }
        final n1_2 viewHolderForAdapterPosition = topAlignRecyclerView.J(this.position);
        View view = null;
        View view2;
        if (viewHolderForAdapterPosition == null || (view2 = viewHolderForAdapterPosition.a) == null) {
            // When no holder or item view is found, the layout manager is asked for the view
            // instead.
            final androidx.recyclerview.widget.a_2 layoutManager = topAlignRecyclerView.getLayoutManager();
            if (layoutManager != null) {
                view2 = layoutManager.B(this.position);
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
            final q0_2 itemAdapter = recyclerView.getAdapter();
            int itemCount;
            if (itemAdapter != null) {
                itemCount = itemAdapter.c();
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
                final int clamp = g0_2.h(this.index, 0, itemCount - 1);
                recyclerView.m0(clamp);
                // The final focus step is posted to the inner list, so it runs on a later pass of
                // the message queue.
                recyclerView.post(new HomeUiState(topAlignRecyclerView, this.position, recyclerView, clamp));
            }
        }
    }
}
