/*
 * Scrolls an episode list so that a given position sits centred, then focuses that item. Action 0
 * centres the view if it is already laid out. If not, it asks the layout manager to scroll with an
 * estimated offset and posts action 1. Action 1 then focuses whatever holder exists at the
 * position. Both paths end by reapplying the owner's carousel effect.
 */
package app.player;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.list.ItemHolder;

public final class ScrollToItemTask implements Runnable {
    public final int action;
    public final EpisodeBrowserController owner;
    public final int position;

    public ScrollToItemTask(EpisodeBrowserController episodeBrowserController, int position, int action) {
        this.action = action;
        this.owner = episodeBrowserController;
        this.position = position;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                RecyclerView recyclerView = (RecyclerView) this.owner.recyclerView;
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                // With no LinearLayoutManager, the task does nothing, and neither focus nor the
                // carousel is touched.
                LinearLayoutManager linearLayoutManager = layoutManager instanceof LinearLayoutManager ? (LinearLayoutManager) layoutManager : null;
                if (linearLayoutManager != null) {
                    EpisodeBrowserController episodeBrowserController = this.owner;
                    int targetPosition = this.position;
                    View targetView = linearLayoutManager.B(targetPosition);
                    if (targetView != null) {
                        // Center the item vertically in the list
                        int scrollOffset = ((targetView.getHeight() / 2) + targetView.getTop()) - (recyclerView.getHeight() / 2);
                        // An offset of 0 means the item is already centred, so no scroll call is
                        // made.
                        if (scrollOffset != 0) {
                            recyclerView.o0(0, scrollOffset, false);
                        }
                        targetView.requestFocus();
                        // The carousel update is posted, so it runs after the scroll has been
                        // applied.
                        recyclerView.post(new RecyclerFocusTask(episodeBrowserController, 2));
                        return;
                    }
                    // No view exists yet, so the item height is estimated at 164 dp. At density 2
                    // that is 328, and a 1000-pixel list gives an offset of (1000 - 328) / 2 =
                    // 336.
                    int itemHeight = (int) (164 * recyclerView.getResources().getDisplayMetrics().density);
                    int height = (recyclerView.getHeight() - itemHeight) / 2;
                    if (height < 0) {
                        // A list shorter than the estimated item height would give a negative
                        // offset, so it is clamped to 0.
                        height = 0;
                    }
                    linearLayoutManager.p1(targetPosition, height);
                    // Focus is deferred to action 1 on the next queue pass, after the scroll has
                    // laid out the target.
                    recyclerView.post(new ScrollToItemTask(episodeBrowserController, targetPosition, 1));
                    return;
                }
                return;
            default:
                View view;
                ItemHolder itemHolder = ((RecyclerView) this.owner.recyclerView).J(this.position);
                // If no holder or item view exists at the position yet, focus falls back to the
                // list itself, so focus still lands inside the browser.
                if (itemHolder == null || (view = itemHolder.itemView) == null) {
                    ((RecyclerView) this.owner.recyclerView).requestFocus();
                } else {
                    view.requestFocus();
                }
                // The carousel effect runs in both branches, after focus has moved.
                this.owner.applyCarouselEffect();
                return;
        }
    }
}
