/*
 * Moves focus to the RecyclerView item at a stored position when run. methodID chooses how the
 * item is found and whether focus falls back to the list itself. findViewHolderForAdapterPosition
 * returns null for items not currently laid out, so the lookup succeeds only once the item has a
 * view.
 */
package app.player;

import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import app.widget.ItemHolder;
import com.renvalor.debridxtreamiptv.ui.debrid.stremio.TopAlignRecyclerView;

public final class ScrollToPositionRunnable implements Runnable {

    public final int methodID;
    /**
     * Holds the target adapter position, taken from the last constructor argument.
     */
    public final int listener;
    public final RecyclerView recycler;

    /**
     * Fixes methodID to 5, so run hands the position to TopAlignRecyclerView.focusRowItem.
     */
    public ScrollToPositionRunnable(TopAlignRecyclerView view, RecyclerView recycler, int listener) {
        this.methodID = 5;
        this.recycler = recycler;
        this.listener = listener;
    }

    public ScrollToPositionRunnable(RecyclerView recycler, int position, int methodID) {
        this.methodID = methodID;
        this.recycler = recycler;
        this.listener = position;
    }

    @Override
    public final void run() {
        switch (methodID) {
            // Ids 0 and 2 fall back to focusing the list when the item has no view. Ids 1, 3 and 6
            // leave focus where it is in that case.
            case 0: {
                RecyclerView recycler2 = recycler;
                int position2 = listener;
                ItemHolder holder2 = recycler2.findViewHolderForAdapterPosition(position2);
                if (holder2 != null) {
                    View itemView2 = holder2.itemView;
                    if (itemView2 != null) {
                        itemView2.requestFocus();
                        break;
                    }
                }
                recycler2.requestFocus();
                break;
            }
            case 1: {
                RecyclerView recycler3 = recycler;
                int p0 = listener;
                ItemHolder holder3 = recycler3.findViewHolderForAdapterPosition(p0);
                if (holder3 != null) {
                    View itemView3 = holder3.itemView;
                    if (itemView3 != null) {
                        itemView3.requestFocus();
                    }
                }
                break;
            }
            case 2: {
                RecyclerView recycler3 = recycler;
                int p0 = listener;
                ItemHolder holder3 = recycler3.findViewHolderForAdapterPosition(p0);
                if (holder3 != null) {
                    View itemView3 = holder3.itemView;
                    if (itemView3 != null) {
                        itemView3.requestFocus();
                        break;
                    }
                }
                recycler3.requestFocus();
                break;
            }
            case 3: {
                RecyclerView recycler3 = recycler;
                int p0 = listener;
                ItemHolder holder3 = recycler3.findViewHolderForAdapterPosition(p0);
                if (holder3 != null) {
                    View itemView3 = holder3.itemView;
                    if (itemView3 != null) {
                        itemView3.requestFocus();
                    }
                }
                break;
            }
            case 4: {
                RecyclerView recycler4 = recycler;
                int p0 = listener;
                // Id 4 asks the layout manager for the view at the position. It does nothing if
                // there is no layout manager or the position is not laid out.
                RecyclerView.LayoutManager lm = recycler4.getLayoutManager();
                if (lm != null) {
                    View view = lm.findViewByPosition(p0);
                    if (view != null) {
                        view.requestFocus();
                    }
                }
                break;
            }
            case 5: {
                RecyclerView recycler5 = recycler;
                int p0 = listener;
                TopAlignRecyclerView.focusRowItem(recycler5, p0);
                break;
            }
            case 6: {
                RecyclerView recycler5 = recycler;
                int p0 = listener;
                ItemHolder holder3 = recycler5.findViewHolderForAdapterPosition(p0);
                if (holder3 != null) {
                    View itemView3 = holder3.itemView;
                    if (itemView3 != null) {
                        itemView3.requestFocus();
                    }
                }
                break;
            }
            default: {
                RecyclerView recycler5 = recycler;
                int p0 = listener;
                // Any other id focuses the item after the stored position, so position 7 targets
                // item 8, with no fallback.
                ItemHolder holder3 = recycler5.findViewHolderForAdapterPosition(p0 + 1);
                if (holder3 != null) {
                    View itemView3 = holder3.itemView;
                    if (itemView3 != null) {
                        itemView3.requestFocus();
                        break;
                    }
                }
            }
        }
    }
}
