package app.series;

import android.os.Bundle;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.debridxtream.tv.R;

import restore.RestoreGuard;
import binding.SummaryHolder;
import app.movie.detail.MovieDetailLazyProvider;
import app.movie.detail.MovieFocusTarget;
import app.movie.detail.MovieRestoreTask;
import app.movie.detail.VodBrowseFragment;

/**
 * Remembers list positions and focus target for the series screen (kind 0) or the movies screen
 * (any other kind), saves them to a Bundle and posts restore tasks.
 */
public final class FocusRestorer {

    public final Object binding;

    // 0 = series screen, anything else = movies screen
    public final int kind;

    public final l1.y_2 host;

    public final bj.a_2 categoryProvider;

    public final bj.a_2 itemProvider;

    public final bj.a_2 detailProvider;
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

    public FocusRestorer(VodBrowseFragment vodBrowseFragment, SummaryHolder summaryHolder, MovieDetailLazyProvider movieDetailLazyProvider, MovieDetailLazyProvider movieDetailLazyProvider2, MovieDetailLazyProvider movieDetailLazyProvider3) {
        this.kind = 1;
        this.host = vodBrowseFragment;
        this.binding = summaryHolder;
        this.categoryProvider = movieDetailLazyProvider;
        this.itemProvider = movieDetailLazyProvider2;
        this.detailProvider = movieDetailLazyProvider3;
        MovieFocusTarget movieFocusTarget = MovieFocusTarget.MOVIES;
        this.focusTarget = movieFocusTarget;
        this.savedTarget = movieFocusTarget;
        // Positions stay -1 until one is recorded, and saveState writes them unchanged.
        this.categoryPos = -1;
        this.itemPos = -1;
        this.detailPos = -1;
        this.focusPos = -1;
    }

    public FocusRestorer(SeriesFragment seriesFragment, SummaryHolder summaryHolder, ViewSupplier viewSupplier, ViewSupplier viewSupplier2, ViewSupplier viewSupplier3) {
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
                // 0 is View.VISIBLE.
                if (recyclerView.getVisibility() == 0 && recyclerView.getChildCount() > 0) {
                    recyclerView.post(new SeriesRestoreTask(this, 0));
                } else if (container.getChildCount() > 0) {
                    container.post(new SeriesRestoreTask(this, 1));
                } else {
                    recyclerView.post(new SeriesRestoreTask(this, 2));
                }
                break;
            default:
                RecyclerView recyclerView3 = (RecyclerView) ((SummaryHolder) this.binding).recyclerView;
                LinearLayout container2 = (LinearLayout) ((SummaryHolder) this.binding).container;
                if (recyclerView3.getVisibility() == 0 && recyclerView3.getChildCount() > 0) {
                    recyclerView3.post(new MovieRestoreTask(this, 4));
                } else if (container2.getChildCount() > 0) {
                    container2.post(new MovieRestoreTask(this, 5));
                } else {
                    recyclerView3.post(new MovieRestoreTask(this, 6));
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
                    androidx.lifecycle.v0_2 restoreAction = new androidx.lifecycle.v0_2(this, 1);
                    String tag = RestoreGuard.activeTag;
                    if (tag == null || tag.equals("SERIES_RESTORE")) {
                        RestoreGuard.activeTag = "SERIES_RESTORE";
                        try {
                            restoreAction.invoke();
                            // On success the tag stays held.
                            break;
                        } catch (Exception unused) {
                            RestoreGuard.activeTag = null;
                        }
                    }
                }
                break;
            default:
                if (isDpadFocusEnabled() && this.restorePending) {
                    androidx.lifecycle.v0_2 restoreAction2 = new androidx.lifecycle.v0_2(this, 10);
                    String tag2 = RestoreGuard.activeTag;
                    if (tag2 == null || tag2.equals("VOD_RESTORE")) {
                        RestoreGuard.activeTag = "VOD_RESTORE";
                        try {
                            restoreAction2.invoke();
                            break;
                        } catch (Exception unused2) {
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
            default:
                bundle.putInt("vod_last_category_pos", this.categoryPos);
                bundle.putInt("vod_last_movie_pos", this.itemPos);
                bundle.putString("vod_last_category_id", this.categoryId);
                bundle.putString("vod_last_movie_id", this.itemId);
                bundle.putString("vod_last_focus_target", ((MovieFocusTarget) this.focusTarget).name());
                break;
        }
    }
}
