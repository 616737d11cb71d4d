/*
 * Key listener with two modes that share four untyped slots, each mode casting them to its own
 * types. Mode 0 reads them as a ContinueWatchingViewHolder, its item, and the play and remove
 * callbacks. Any other mode reads them as the RecyclerView, the HomeFragment, a RowFocusManager
 * and the HomeSection of the row. A wrong type in a slot fails with ClassCastException on the
 * first key.
 */
package app.home;

import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.renvalor.debridxtreamiptv.data.model.ContinueWatchingItem;

import java.util.List;
import java.util.Map;

/**
 * Key handling for continue-watching cards (holding select acts as a long
 * press) and D-pad moves between the rows of the home grid.
 */
public final class HomeKeyListener implements View.OnKeyListener {

    public final int mode;
    public final Object source;
    public final Object subject;
    public final Object handler;
    public final Object extra;

    public HomeKeyListener(Object source, Object subject, Object handler, Object extra, int mode) {
        this.mode = mode;
        this.source = source;
        this.subject = subject;
        this.handler = handler;
        this.extra = extra;
    }

    @Override
    public final boolean onKey(View keyView, int keyCode, KeyEvent event) {
        switch (mode) {
            case 0: {
                ContinueWatchingViewHolder holder = (ContinueWatchingViewHolder) source;
                ContinueWatchingItem item = (ContinueWatchingItem) subject;
                kotlin.jvm.functions.Function1 onPlay = (kotlin.jvm.functions.Function1) handler;
                kotlin.jvm.functions.Function1 onRemove = (kotlin.jvm.functions.Function1) extra;
                boolean ok = false;

                boolean okPress = keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER;

                // A repeated ACTION_DOWN (repeat count above 0) means select is being held, and
                // that counts as a long press. Later repeats see longPressHandled, and an open
                // menu blocks it, so each hold triggers once.
                if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() > 0 && okPress && !holder.longPressHandled && !holder.getActionsVisible()) {
                    holder.longPressHandled = true;
                    // Set so that the click following the hold is dropped by
                    // ContinueWatchingClickListener instead of playing the item.
                    holder.ignoreNextClick = true;

                    holder.showActions(item, onPlay, onRemove, true);
                    ok = true;
                } else if (event.getAction() == KeyEvent.ACTION_UP && okPress) {
                    holder.longPressHandled = false;
                }
                return ok;
            }
            default: {
                RecyclerView list = (RecyclerView) source;
                HomeFragment fragment = (HomeFragment) subject;
                RowFocusManager manager = (RowFocusManager) handler;
                HomeSection next = (HomeSection) extra;

                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    // getChildViewHolder requires keyView to be a direct child of list.
                    int position = list.getChildViewHolder(keyView).getBindingAdapterPosition();
                    // At NO_POSITION no key is handled and false is returned.
                    if (position != RecyclerView.NO_POSITION) {
                        switch (keyCode) {
                            case KeyEvent.KEYCODE_DPAD_UP: {
                                HomeFragment host = manager.getHost();
                                // Up from the hero row, or with no host, breaks out and returns
                                // false.
                                if (host == null || next == HomeSection.HERO) {
                                    break;
                                }
                                // The section's list from getFocusOrderStart goes to
                                // findFocusTarget with the host and card position; getValue throws
                                // if the section has no entry. A null result hands the move to the
                                // navigator's moveUp.
                                Boolean target = RowFocusManagerKt.findFocusTarget(host, (List) kotlin.collections.MapsKt.getValue((Map) RowFocusManagerKt.getFocusOrderStart(), next), position);
                                return target != null ? target.booleanValue() : host.getFocusNavigator().moveUp();
                            }
                            case KeyEvent.KEYCODE_DPAD_DOWN: {
                                HomeFragment host = manager.getHost();
                                if (host == null) {
                                    break;
                                }
                                if (next == HomeSection.HERO) {
                                    // Down from the hero row goes to the navigator, and the key is
                                    // consumed whatever moveDown returns.
                                    host.getFocusNavigator().moveDown();
                                } else {
                                    Boolean target = RowFocusManagerKt.findFocusTarget(host, (List) kotlin.collections.MapsKt.getValue((Map) RowFocusManagerKt.getFocusOrderEnd(), next), position);
                                    if (target != null) {
                                        return target;
                                    }
                                }
                                // A null target still consumes Down, so the default focus search
                                // never moves focus out of the row.
                                return true;
                            }
                            case KeyEvent.KEYCODE_DPAD_LEFT:
                                // Left leaves the row only from the first card; on any other card
                                // false leaves the key to the default focus search within the row.
                                if (position == 0) {
                                    return fragment.getFocusNavigator().moveLeft();
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }
                return false;
            }
        }
    }
}
