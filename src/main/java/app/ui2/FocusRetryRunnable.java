/*
 * Posted to retry moving focus to the category at position: when the helper's host is ready it
 * passes position to the recycler's J and, if that gives a holder, focuses its a view; if that
 * fails it calls requestCategoryFocus with the next index.
 */
package app.ui2;

import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.live.CategoryFocusHelper;

import com.debridxtream.tv.R;

import hj.g0_2;
import s4.n1_2;
import s4.q0_2;

/**
 * Retries category focus through a CategoryFocusHelper, where index counts the attempts (mode 0,
 * the debrid home rows' focus, is RowFocusRunnable).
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
        {
            // While the host is not ready the run ends at once and no further attempt is
            // requested.
            if (((CategoryFocusHelper)this.target).host.isReady()) {
                try {
                    final n1_2 holder = ((CategoryFocusHelper)this.target).recycler.J(this.position);
                    if (holder != null) {
                        final View itemView = holder.a;
                        // A null holder, a null view or refused focus falls through to the retry
                        // check.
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
                    // Any exception from the lookup, the focusing or the retry request is logged
                    // and ends the chain without another attempt.
                    Log.e("LiveFragment", "Error requesting category focus", (Throwable)ex);
                }
            }
            return;
        }
    }
}
