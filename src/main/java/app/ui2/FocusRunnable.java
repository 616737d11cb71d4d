/*
 * Runs posted focus work for the discover screen, chosen by mode: mode 0 focuses the first item
 * inside the expanded filter panel, and any other mode wires D-pad neighbors between the filter
 * pills, the optional top-10 row and the grid.
 */
package app.ui2;

import android.view.View;
import android.view.ViewGroup;

import com.debridxtream.tv.R;

public final class FocusRunnable implements Runnable {
    public final int mode;
    public final DiscoverScreenHolder owner;

    public FocusRunnable(final DiscoverScreenHolder discoverScreenHolder, final int mode) {
        this.mode = mode;
        this.owner = discoverScreenHolder;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                View group = null;
                final View child = this.owner.filterExpandPanel.getChildAt(0);
                // The panel's first child is searched only if it is a ViewGroup; otherwise, or
                // when the panel or that group is empty, nothing gets focus.
                if (child instanceof ViewGroup) {
                    group = child;
                }
                if (group != null) {
                    final View child2 = ((ViewGroup)group).getChildAt(0);
                    if (child2 != null) {
                        child2.requestFocus();
                        break;
                    }
                    break;
                }
                break;
            }
            default: {
                // Link D-pad focus between the filter pills, the top-10 row and the grid.
                final View discover_top10 = this.owner.discoverTop10;
                final View discover_grid = this.owner.discoverGrid;
                final ViewGroup filter_pills_row = this.owner.filterPillsRow;
                final int childCount = filter_pills_row.getChildCount();
                int i = 0;
                while (i < childCount) {
                    final View pill = filter_pills_row.getChildAt(i);
                    // A pill with no id (-1) gets a generated one, since next-focus links refer to
                    // ids; this runs before firstPill's id is read below, so the grid's up link
                    // never gets -1 from an unset pill id.
                    if (pill.getId() == -1) {
                        pill.setId(View.generateViewId());
                    }
                    pill.setNextFocusDownId(discover_grid.getId());
                    ++i;
                }
                final View firstPill = filter_pills_row.getChildAt(0);
                if (firstPill != null) {
                    final View view = discover_top10;
                    firstPill.setNextFocusLeftId(view != null ? view.getId() : discover_grid.getId());
                }
                // With an empty pills row the grid's up link is set to -1, clearing it.
                discover_grid.setNextFocusUpId(firstPill != null ? firstPill.getId() : -1);
                // When discoverTop10 is null the grid keeps its left link unchanged and no top-10
                // links are set.
                if (discover_top10 != null) {
                    discover_grid.setNextFocusLeftId(discover_top10.getId());
                    discover_top10.setNextFocusRightId(discover_grid.getId());
                    discover_top10.setNextFocusUpId(R.id.navTabDiscover);
                    break;
                }
            }
        }
    }
}
