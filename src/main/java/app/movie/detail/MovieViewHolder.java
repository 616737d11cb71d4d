/*
 * Binds one movie card: looks up its title, poster, badge and progress views once, gives the focus
 * glow its highlight, and in bindBadges shows or hides the favorite and watched badges and sizes
 * the progress fill. The fill width is set in a posted task because it depends on the frame's
 * laid-out width.
 */
package app.movie.detail;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.debridxtream.tv.R;

import app.media.MediaCacheHolder;

public final class MovieViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder
{
    public final TextView title;
    public final TextView quality;
    public final ImageView poster;
    public final ImageView favoriteIndicator;
    public final View watchedBadge;
    public final View progressBarFrame;
    public final View progressFill;
    public final View glowFocus;
    public final View qualityBadge;

    public MovieViewHolder(final View view) {
        super(view);
        this.title = (TextView)view.findViewById(R.id.tv_movie_title);
        this.quality = (TextView)view.findViewById(R.id.tv_quality_value);
        this.poster = (ImageView)view.findViewById(R.id.iv_movie_poster);
        this.favoriteIndicator = (ImageView)view.findViewById(R.id.iv_favorite_indicator);
        this.watchedBadge = view.findViewById(R.id.fl_watched_badge);
        this.progressBarFrame = view.findViewById(R.id.fl_progress_bar);
        this.progressFill = view.findViewById(R.id.progress_bar_fill);
        this.glowFocus = view.findViewById(R.id.glow_focus);
        this.qualityBadge = view.findViewById(R.id.ll_quality_badge);
        // Runs once per holder, not per bind, so the glow color stays fixed for the holder's life.
        MediaCacheHolder.INSTANCE.applyFocusHighlight(this.glowFocus, 0x5900F0FF);
    }

    /**
     * b shows the favorite indicator, b2 the watched badge, and n is the progress fraction handed
     * to fillTo, or null.
     */
    public final void bindBadges(final boolean b, final boolean b2, Float n) {
        final ImageView favoriteIndicator = this.favoriteIndicator;
        // Each view may be null when the inflated layout lacks its id, so every one is checked
        // before use.
        if (favoriteIndicator != null) {
            int visibility;
            if (b) {
                // GONE, not INVISIBLE, so hidden badges take no layout space.
                visibility = View.VISIBLE;
            }
            else {
                visibility = View.GONE;
            }
            favoriteIndicator.setVisibility(visibility);
        }
        final View watchedBadge = this.watchedBadge;
        if (watchedBadge != null) {
            int visibility2;
            if (b2) {
                visibility2 = View.VISIBLE;
            }
            else {
                visibility2 = View.GONE;
            }
            watchedBadge.setVisibility(visibility2);
        }
        // Progress is only shown for a positive value on an unwatched item
        if (n == null || !(n.floatValue() > 0.0f) || b2) {
            // This also rejects NaN, since !(NaN > 0) is true; a watched item hides progress even
            // when it has a value.
            n = null;
        }
        final View progressBarFrame = this.progressBarFrame;
        if (n != null) {
            if (progressBarFrame != null) {
                progressBarFrame.setVisibility(View.VISIBLE);
            }
            final View progressFill = this.progressFill;
            if (progressFill != null) {
                final float fraction = n;
                // Posting defers the width read until after pending layout, since getWidth()
                // returns 0 for a frame not yet laid out.
                progressFill.post(() -> fillTo(fraction));
            }
        }
        else if (progressBarFrame != null) {
            progressBarFrame.setVisibility(View.GONE);
        }
    }

    /**
     * The fill's width as [fraction] (0 to 1) of the frame's, e.g. 0.25 of 400 px gives 100 px
     * (role 18 of TaskRunner, moved).
     */
    private void fillTo(final float fraction) {
        // With no frame the width is 0, so the fill collapses to zero width.
        final int parentWidth = progressBarFrame != null ? progressBarFrame.getWidth() : 0;
        final android.view.ViewGroup.LayoutParams params = progressFill.getLayoutParams();
        // The cast truncates toward zero: 0.333 of 400 px is 133.2, set as 133; callers keep the
        // fraction within 0 to 1, as nothing clamps it here.
        params.width = (int) (parentWidth * fraction);
        progressFill.setLayoutParams(params);
    }
}
