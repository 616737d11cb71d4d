/*
 * Posted to a RecyclerView to focus the item at position for a HomeFocusController. A run does
 * nothing when the controller has no fragment, or when generation no longer equals the
 * controller's focus request id, so a newer request stops older retries. Otherwise each run either
 * focuses a shown, focusable item view or reposts itself. Once the retries run out it tries the
 * layout manager, then child 0, then the sidebar.
 */
package app.home;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.home.focus.HomeFocusController;

/**
 * Moves focus to an item of a row, retrying up to five times while the
 * item view is not laid out yet.
 */
public final class FocusRetryRunnable implements Runnable {

    /**
     * Count of reposts so far; it starts at 0 and only run reads and bumps it.
     */
    public int attempts;
    public final HomeFocusController controller;
    public final int generation;
    public final RecyclerView list;
    public final int position;

    public FocusRetryRunnable(HomeFocusController controller, int generation, RecyclerView list, int position) {
        this.controller = controller;
        this.generation = generation;
        this.list = list;
        this.position = position;
    }

    @Override
    public final void run() {
        HomeFocusController controller = this.controller;
        if (controller.getFragment() != null && this.generation == controller.getFocusRequestId()) {
            RecyclerView list2 = this.list;
            int i2 = this.position;
            RecyclerView.ViewHolder holder = list2.findViewHolderForAdapterPosition(i2);
            View view = holder != null ? holder.itemView : null;
            if (view != null && view.isShown() && view.isFocusable()) {
                // If the item view refuses focus, child 0 is tried, then the sidebar.
                if (!controller.requestFocusIfVisible(view)) {
                    if (!controller.requestFocusIfVisible(list2.getChildAt(0))) {
                        controller.focusSidebar();
                    }
                }
            } else {
                int i4 = this.attempts;
                // With attempts at 0 to 4 the runnable reposts. A view that never appears gives
                // six runs in all before the fallback.
                if (i4 < 5) {
                    this.attempts = i4 + 1;
                    list2.post(this);
                } else {
                    RecyclerView.LayoutManager layoutManager = list2.getLayoutManager();
                    // After the retries, layoutManager.findViewByPosition(position) is tried once before the same
                    // fallbacks.
                    view = layoutManager != null ? layoutManager.findViewByPosition(i2) : null;

                    if (view == null || !controller.requestFocusIfVisible(view)) {
                        if (!controller.requestFocusIfVisible(list2.getChildAt(0))) {
                            controller.focusSidebar();
                        }
                    }
                }
            }
        }
    }
}
