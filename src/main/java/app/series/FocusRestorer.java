package app.series;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.debridxtream.tv.R;

import restore.RestoreGuard;
import binding.SummaryHolder;

/**
 * Remembers list positions and focus target for the series screen (kind 0), saves them to a Bundle
 * and posts restore tasks; its D-pad keys (DpadKeyListener) move focus through it. The movies
 * screen's role (kind 1) is split out as FocusRestorer2.
 */
public final class FocusRestorer {

    public final Object binding;

    // 0 = series screen, anything else = movies screen
    public final int kind;

    public final androidx.fragment.app.Fragment host;

    public final kotlin.jvm.functions.Function0 categoryProvider;

    public final kotlin.jvm.functions.Function0 itemProvider;

    public final kotlin.jvm.functions.Function0 detailProvider;
    public Enum focusTarget;
    public String itemId;
    public String subtitle;

    public int categoryPos;

    public int itemPos;
    public int detailPos;
    public int focusPos;
    public String categoryId;
    public Enum savedTarget;
    public boolean restorePending;
    public String title;

    public FocusRestorer(SeriesFragment seriesFragment, SummaryHolder summaryHolder, kotlin.jvm.functions.Function0 viewSupplier, kotlin.jvm.functions.Function0 viewSupplier2, kotlin.jvm.functions.Function0 viewSupplier3) {
        this.kind = 0;
        this.host = seriesFragment;
        this.binding = summaryHolder;
        this.categoryProvider = viewSupplier;
        this.itemProvider = viewSupplier2;
        this.detailProvider = viewSupplier3;
        ZapHolder zapHolder = ZapHolder.SERIES;
        this.focusTarget = zapHolder;
        this.savedTarget = zapHolder;
        this.categoryPos = -1;
        this.itemPos = -1;
        this.detailPos = -1;
        this.focusPos = -1;
    }

    public boolean isDpadFocusEnabled() {
        // Read from the recycler view's resources, so the answer follows the device configuration.
        return ((RecyclerView) ((SummaryHolder) this.binding).recyclerView).getResources().getBoolean(R.bool.ui_uses_dpad_focus);
    }

    /**
     * Posts one restore task. The recycler view is used when it is visible and has children, the
     * container when it has children, and otherwise the recycler view anyway. The task mode is
     * 0/1/2 for series and 4/5/6 for movies.
     */
    public final void restoreFocus() {
        switch (this.kind) {
            case 0:
                RecyclerView recyclerView = (RecyclerView) ((SummaryHolder) this.binding).recyclerView;
                LinearLayout container = (LinearLayout) ((SummaryHolder) this.binding).container;
                if (recyclerView.getVisibility() == View.VISIBLE && recyclerView.getChildCount() > 0) {
                    recyclerView.post(new SeriesRestoreTask(this, 0));
                } else if (container.getChildCount() > 0) {
                    container.post(new SeriesRestoreTask(this, 1));
                } else {
                    recyclerView.post(new SeriesRestoreTask(this, 2));
                }
                break;
        }
    }

    /**
     * RestoreGuard.activeTag lets one screen restore at a time. It proceeds only when no tag is
     * held or it already holds its own. If the action throws, the tag is cleared and the exception
     * is dropped. The movies path also requires d-pad focus.
     */
    public final void restoreIfPending() {
        switch (this.kind) {
            case 0:
                if (this.restorePending) {
                    // The restore itself (androidx.lifecycle.v0_2's role 1) is SeriesRestoreTask 0.
                    Runnable restoreAction = new SeriesRestoreTask(this, 0);
                    String tag = RestoreGuard.activeTag;
                    if (tag == null || tag.equals("SERIES_RESTORE")) {
                        RestoreGuard.activeTag = "SERIES_RESTORE";
                        try {
                            restoreAction.run();
                            // On success the tag stays held.
                            break;
                        } catch (Exception unused) {
                            RestoreGuard.activeTag = null;
                        }
                    }
                }
                break;
        }
    }

    /**
     * Keys are prefixed per screen so both can share one Bundle. The focus target is stored by
     * enum name, so it must be a ZapHolder for kind 0 and a MovieFocusTarget otherwise, or the
     * cast fails.
     */
    public final void saveState(Bundle bundle) {
        switch (this.kind) {
            case 0:
                bundle.putInt("series_last_category_pos", this.categoryPos);
                bundle.putInt("series_last_series_pos", this.itemPos);
                bundle.putString("series_last_category_id", this.categoryId);
                bundle.putString("series_last_series_id", this.itemId);
                bundle.putString("series_last_focus_target", ((ZapHolder) this.focusTarget).name());
                break;
        }
    }

    /** The grid's adapter (the item provider), under the name the D-pad keys use. */
    public final kotlin.jvm.functions.Function0 getAdapterSupplier() {
        return this.itemProvider;
    }

    /** The grid's column count (the detail provider), under the name the D-pad keys use. */
    public final kotlin.jvm.functions.Function0 getSpanCountSupplier() {
        return this.detailProvider;
    }

    /** Right from the category list: focus goes back to the series it left in the grid. */
    public final void moveFocusRight() {
        ((RecyclerView) ((SummaryHolder) this.binding).grid).post(new SeriesRestoreTask(this, 0));
    }
}
