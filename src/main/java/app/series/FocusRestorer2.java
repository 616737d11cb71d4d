/*
 * Keeps the movies screen's focus and position state so it can be restored and saved. restoreFocus
 * picks which view receives a posted restore task, based on what currently has children.
 * restoreIfPending runs a restore action under a shared static guard tag, so only one screen's
 * restore holds the tag at a time. saveState writes the recorded positions, ids and focus target
 * into a Bundle.
 */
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

// Split out of FocusRestorer (kind 1, the movies screen). Out of the build: MovieDetailLazyProvider,
// MovieFocusTarget, MovieRestoreTask and the movies' v0_2 role 10 are not in the build.
public final class FocusRestorer2 {
    public final Object binding;
    public final int kind;
    public final l1.y_2 host;
    public final bj.a_2 categoryProvider;
    public final bj.a_2 itemProvider;
    public final bj.a_2 detailProvider;
    /**
     * focusTarget and savedTarget both start at MOVIES; saveState casts focusTarget to
     * MovieFocusTarget, so it must hold that enum type.
     */
    public Enum focusTarget;
    public String itemId;
    public int categoryPos;
    public int itemPos;
    public int detailPos;
    public int focusPos;
    public String categoryId;
    public Enum savedTarget;
    public boolean restorePending;

    /**
     * The only constructor sets kind to 1, and every switch below has only a default branch, so
     * each call takes the same path.
     */
    public FocusRestorer2(VodBrowseFragment vodBrowseFragment, SummaryHolder summaryHolder, MovieDetailLazyProvider movieDetailLazyProvider, MovieDetailLazyProvider movieDetailLazyProvider2, MovieDetailLazyProvider movieDetailLazyProvider3) {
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


    /**
     * Reads a boolean resource through the list's resources; when it is false, restoreIfPending
     * does nothing.
     */
    public boolean isDpadFocusEnabled() {
        return ((RecyclerView) ((SummaryHolder) this.binding).recyclerView).getResources().getBoolean(R.bool.ui_uses_dpad_focus);
    }

    public final void restoreFocus() {
        switch (this.kind) {
            default:
                RecyclerView recyclerView3 = (RecyclerView) ((SummaryHolder) this.binding).recyclerView;
                LinearLayout container2 = (LinearLayout) ((SummaryHolder) this.binding).container;
                // Visibility 0 is View.VISIBLE. A visible list with children gets task 4;
                // otherwise a container with children gets task 5; with neither, task 6 is posted
                // to the list's queue.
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

    public final void restoreIfPending() {
        switch (this.kind) {
            default:
                // Runs only when D-pad focus is on and a restore is pending, and only if the guard
                // tag is unset or already VOD_RESTORE, so another screen's active tag blocks this
                // one.
                if (isDpadFocusEnabled() && this.restorePending) {
                    androidx.lifecycle.v0_2 restoreAction2 = new androidx.lifecycle.v0_2(this, 10);
                    String tag2 = RestoreGuard.activeTag;
                    if (tag2 == null || tag2.equals("VOD_RESTORE")) {
                        RestoreGuard.activeTag = "VOD_RESTORE";
                        // After a successful run the tag stays set; only an exception from the
                        // action clears it back to null, and that exception is swallowed.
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

    public final void saveState(Bundle bundle) {
        switch (this.kind) {
            default:
                // Keys are written even when a position is still -1 or an id is null, since
                // Bundle.putString accepts null.
                bundle.putInt("vod_last_category_pos", this.categoryPos);
                bundle.putInt("vod_last_movie_pos", this.itemPos);
                bundle.putString("vod_last_category_id", this.categoryId);
                bundle.putString("vod_last_movie_id", this.itemId);
                // The focus target is stored as its enum constant name, for example MOVIES.
                bundle.putString("vod_last_focus_target", ((MovieFocusTarget) this.focusTarget).name());
                break;
        }
    }
}
