/*
 * Handles D-pad key-down events on the series screen to move focus between its grid, its side list
 * and its header. Mode 0 is for grid items: it finds the item's adapter position and reads the
 * item count and span count from the FocusRestorer's suppliers to decide whether up, down or left
 * leaves the grid. Any other mode is for side-list items: right hands focus to the FocusRestorer,
 * and up from the first entry returns focus to a view supplied by the binding. Returning true
 * consumes the key, and false lets the framework handle it.
 */
package app.series;

import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.debridxtream.tv.R;

import binding.SummaryHolder;

public final class DpadKeyListener implements View.OnKeyListener {
    /**
     * 0 selects the grid behaviour; every other value selects the side-list behaviour.
     */
    public final int mode;
    public final FocusRestorer host;
    /**
     * The item view this listener was built for; its adapter position drives every decision, and
     * the view argument of onKey is never read.
     */
    public final View anchor;

    public DpadKeyListener(FocusRestorer focusController, View view, int i) {
        this.mode = i;
        this.host = focusController;
        this.anchor = view;
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent event) {
        switch (this.mode) {
            case 0: {
                int action = event.getAction();
                boolean handled = false;
                // Only key-down is handled; key-up always passes through.
                if (action == KeyEvent.ACTION_DOWN) {
                    FocusRestorer host = this.host;
                    SummaryHolder binding = (SummaryHolder) host.binding;
                    SummaryHolder binding1 = (SummaryHolder) host.binding;
                    ((RecyclerView) binding.grid).getClass();
                    View anchor = this.anchor;
                    int position = ((RecyclerView) binding.grid).getChildAdapterPosition(anchor);
                    // An anchor at NO_POSITION has no adapter position; the key is not consumed.
                    if (position != RecyclerView.NO_POSITION) {
                        RecyclerView grid = (RecyclerView) binding1.grid;
                        // Both counts are read on each key press through suppliers, so they match
                        // the adapter and column count at that moment.
                        int itemCount = ((RecyclerView.Adapter) host.getAdapterSupplier().invoke()).getItemCount();
                        int spanCount = ((Number) host.getSpanCountSupplier().invoke()).intValue();
                        switch (keyCode) {
                            case KeyEvent.KEYCODE_DPAD_UP:
                                // Up from the first row moves focus to the header.
                                if (position < spanCount) {
                                    // The header's first child gets focus through a posted
                                    // runnable; if the header has no children, a
                                    // FocusActionRunnable with code 6 is posted on the grid
                                    // instead. Example: with 4 columns, positions 0 to 3 form the
                                    // first row.
                                    View childAt = ((LinearLayout) binding1.header).getChildAt(0);
                                    if (childAt != null) {
                                        childAt.post(new RequestFocusRunnable(host, childAt, 0));
                                        break;
                                    }
                                    ((RecyclerView) binding1.grid).post(new FocusActionRunnable(host, 6));
                                    break;
                                }
                                return handled;
                            case KeyEvent.KEYCODE_DPAD_DOWN: {
                                // Example: position 5 with 4 columns targets 9. If 9 exists and
                                // its view is laid out, the key goes to normal focus search;
                                // otherwise the grid scrolls down by one item height and the key
                                // is consumed.
                                int below = position + spanCount;
                                RecyclerView.LayoutManager layoutManager = grid.getLayoutManager();
                                View belowView = layoutManager != null ? layoutManager.findViewByPosition(below) : null;
                                if (below < itemCount && belowView != null) {
                                    return handled;
                                }
                                grid.scrollBy(0, anchor.getHeight());
                                break;
                            }
                            case KeyEvent.KEYCODE_DPAD_LEFT:
                                // Left from the first column moves focus to the side list.
                                if (position % spanCount == 0) {
                                    ((RecyclerView) binding1.list).post(new FocusActionRunnable(host, 3));
                                    break;
                                }
                                return handled;
                            default:
                                return handled;
                        }
                        // Reached only through a break, after a branch has posted a focus change
                        // or scrolled, so those keys are reported as consumed.
                        handled = true;
                    }
                }
                return handled;
            }
            default:
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    FocusRestorer host = this.host;
                    // Defaults to true so that the early returns below report the key as consumed.
                    boolean handled = true;
                    // Right always moves focus right and consumes the key; up is handled only at
                    // position 0 or when unbound.
                    if (keyCode != KeyEvent.KEYCODE_DPAD_UP) {
                        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                            host.moveFocusRight();
                            return handled;
                        }
                    } else {
                        ((RecyclerView) ((SummaryHolder) host.binding).list).getClass();
                        // Both 0 and NO_POSITION (-1) pass the <= 0 test, so an item the list
                        // cannot place also sends focus back.
                        if (((RecyclerView) ((SummaryHolder) host.binding).list).getChildAdapterPosition(this.anchor) <= 0) {
                            // The binding's owner is invoked as a function to get the view that
                            // should take focus; a null result still consumes the key.
                            View returnView = (View) ((kotlin.jvm.functions.Function0) ((SummaryHolder) host.binding).owner).invoke();
                            if (returnView == null) {
                                return handled;
                            }
                            returnView.setFocusable(true);
                            // Whether the view can take focus in touch mode follows the
                            // ui_uses_dpad_focus resource flag.
                            returnView.setFocusableInTouchMode(returnView.getResources().getBoolean(R.bool.ui_uses_dpad_focus));
                            if (!returnView.requestFocus()) {
                                // A directional retry when the plain request fails.
                                returnView.requestFocus(View.FOCUS_UP);
                            }
                            // A RequestFocusRunnable with code 1 is also posted to the view's
                            // message queue after the direct request.
                            returnView.post(new RequestFocusRunnable(host, returnView, 1));
                            return handled;
                        }
                    }
                }
                // Key-up events, other keys, and up from any item after the first all return
                // false.
                return false;
        }
    }
}
