/*
 * Routes D-pad presses for two layouts chosen by mode. In mode 0, UP leaves the summary grid for
 * the container's first child when the focused item's b() value is below the column count, and
 * LEFT leaves for the side list when that value is a multiple of it. Any other mode swallows LEFT
 * and sends RIGHT to onDpadRight. Focus moves are posted, so they run after this key event
 * returns.
 */
package app.movie.detail;

import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.layout.SummaryHolder;
import app.series.FocusRestorer;

public final class DpadKeyHandler implements View.OnKeyListener
{
    public final int mode;
    public final FocusRestorer presenter;

    public DpadKeyHandler(final FocusRestorer presenter, final int mode) {
        this.mode = mode;
        this.presenter = presenter;
    }

    // Key codes: 19 = DPAD_UP, 21 = DPAD_LEFT, 22 = DPAD_RIGHT
    @Override
    public final boolean onKey(final View view, final int n, final KeyEvent keyEvent) {
        final int mode = this.mode;
        final FocusRestorer presenter = this.presenter;
        switch (mode) {
            default: {
                // getAction() of 0 is ACTION_DOWN; key-up events fall through to false and are
                // never consumed.
                if (keyEvent.getAction() == 0) {
                    // LEFT is consumed with no action, so focus does not leave this view to the
                    // left.
                    if (n == 21) {
                        return true;
                    }
                    if (n == 22) {
                        presenter.onDpadRight();
                        return true;
                    }
                }
                return false;
            }
            case 0: {
                boolean b = false;
                // Key-up returns false at once, so only key-down can move focus.
                if (keyEvent.getAction() != 0) {
                    return false;
                }
                final SummaryHolder recycler = (SummaryHolder)presenter.summary;
                final RecyclerView recyclerView = (RecyclerView)recycler.recycler;
                final View focus = recyclerView.findFocus();
                if (focus != null) {
                    s4.n1_2 item = null;
                    final View f = recyclerView.F(focus);
                    if (f != null) {
                        item = recyclerView.P(f);
                    }
                    if (item != null) {
                        final int b2 = item.b();
                        // The column count is read fresh on each press and must be nonzero for the
                        // LEFT test below.
                        final int n2 = ((Number)((SeriesDetailViewModel)presenter.columnCount).invoke()).intValue();
                        // With 4 columns, values 0 to 3 are handled; 4 and above return false and
                        // leave UP to default handling.
                        if (n == 19) {
                            if (b2 >= n2) {
                                return false;
                            }
                            b = true;
                            final LinearLayout linearLayout = (LinearLayout)recycler.container;
                            final View childAt = linearLayout.getChildAt(0);
                            // With no child in the container, FocusTask 0 is posted on the grid
                            // instead and b stays true, so the event is still consumed.
                            if (childAt != null) {
                                childAt.post(new HomeUiState(presenter, childAt, 0));
                                return true;
                            }
                            ((RecyclerView)((SummaryHolder)presenter.summary).recycler).post(new FocusTask(presenter, 0));
                        }
                        else {
                            // With 4 columns, LEFT is handled only for values 0, 4, 8 and so on;
                            // any other key returns false.
                            if (n != 21 || b2 % n2 != 0) {
                                return false;
                            }
                            b = true;
                            ((RecyclerView)recycler.sideList).post(new FocusTask(presenter, 3));
                        }
                    }
                }
                // b stays false when nothing in the grid has focus or no item is found for the
                // focused view.
                return b;
            }
        }
    }
}
