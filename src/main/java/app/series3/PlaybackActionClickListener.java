/*
 * Handles the three action buttons of a series detail screen, each working through the shared
 * ContentBinding host: play an episode, open the trailer, or show a season picker. The picker is a
 * PopupWindow built in code, stored on the host as popup and placed above the season selector
 * button. Picking a row tells the fragment's view model which season to select. Play and trailer
 * fall back to a short toast when there is nothing to show.
 */
package app.series3;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;


import api.ApiCalls;
import app.cache3.EpisodeEntity2;
import androidx.fragment.app.Fragment;
import com.renvalor.debridxtreamiptv.ui.trailer.TrailerActivity;


import app.reflect.ContentBinding;
import app.trailer.YoutubeUrls;

import com.debridxtream.tv.R;

import java.util.List;

public final class PlaybackActionClickListener implements View.OnClickListener {
    public final int action;
    public final ContentBinding host;

    public PlaybackActionClickListener(final ContentBinding host, final int action) {
        this.action = action;
        this.host = host;
    }

    @Override
    public final void onClick(final View view) {
        // 0 plays, 1 opens the trailer, and any other value shows the season picker.
        switch (action) {
            case 0:
                playCurrentEpisode(host);
                break;
            case 1:
                openTrailer(host);
                break;
            default:
                showSeasonPicker(host);
        }
    }

    private static void showSeasonPicker(final ContentBinding content) {
        Fragment fragment = content.fragment;
        List seasons = content.seasons;
        // With no seasons the click does nothing and no popup is created.
        if (!seasons.isEmpty()) {
            final Context ctx = fragment.requireContext();
            // The current season comes from the view model's live value and may be null, in which
            // case no row is marked active.
            Integer currentSeason = content.getCalls().fragment
                    .getViewModel().getCurrentSeason().getValue();
            final LinearLayout pickerRoot = new LinearLayout(ctx);
            pickerRoot.setOrientation(LinearLayout.VERTICAL);
            pickerRoot.setBackgroundColor(0xFF0E0D15);
            pickerRoot.setPadding(
                    content.dp(6),
                    content.dp(6),
                    content.dp(6),
                    content.dp(6)
            );
            TextView header = new TextView(ctx);
            header.setText(header.getContext()
                    .getString(R.string.c_select_season)
            );
            header.setTextColor(0xFF64748B);
            header.setTextSize(5.0F);
            header.setTypeface(Typeface.MONOSPACE);
            header.setLetterSpacing(0.12F);
            header.setPadding(
                    content.dp(5),
                    content.dp(3),
                    content.dp(5),
                    content.dp(4)
            );
            pickerRoot.addView(header);
            // Width is fixed at dp(118), height -2 is WRAP_CONTENT, and focusable true lets the
            // rows inside take focus.
            PopupWindow pw = new PopupWindow(
                    pickerRoot,
                    content.dp(118),
                    -2,
                    true
            );
            pw.setBackgroundDrawable(new ColorDrawable(0xFF0E0D15));
            pw.setElevation(12.0f);
            // Each call replaces the popup reference previously held on the host.
            content.popup = pw;

            for (SeasonUiModel season : (List<SeasonUiModel>) seasons) {
                Context context = fragment.requireContext();
                int seasonNumber = season.seasonNumber;
                boolean isActive;
                // A row is active only when its number equals the current season. The active row
                // gets a tinted background, a highlighted label and a trailing bullet.
                if (currentSeason == null || seasonNumber != currentSeason.intValue()) {
                    isActive = false;
                } else {
                    isActive = true;
                }
                LinearLayout row = new LinearLayout(context);
                row.setOrientation(LinearLayout.HORIZONTAL);
                row.setGravity(Gravity.CENTER_VERTICAL);
                row.setPadding(
                        content.dp(7),
                        0,
                        content.dp(7),
                        0
                );
                row.setMinimumHeight(content.dp(22));
                row.setFocusable(true);
                row.setClickable(true);
                if (isActive) {
                    row.setBackgroundColor(0x1400F0FF);
                }

                // A row selects its season and closes the picker (flow2.MultiClickListener's role 13, inlined).
                row.setOnClickListener(v -> {
                    content.fragment.getViewModel().selectSeason(season.seasonNumber);
                    pw.dismiss();
                });
                // The listener is told whether the row is active, so the active row keeps its
                // fainter tint after losing focus.
                row.setOnFocusChangeListener(new FocusHighlightListener(isActive));
                TextView label = new TextView(context);
                label.setText("Season " + season.seasonNumber);
                label.setTextColor(isActive ? 0xFF00F0FF : 0xFFE2E8F0);
                label.setTextSize(7.0F);
                label.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 1.0F));
                row.addView(label);
                if (isActive) {
                    TextView bullet = new TextView(context);
                    bullet.setText("\u25cf");
                    bullet.setTextColor(0xFF00F0FF);
                    bullet.setTextSize(6.0F);
                    row.addView(bullet);
                }

                pickerRoot.addView(row);
            }

            // Measuring with unspecified specs gives the content's height before it is shown,
            // which the vertical offset below needs.
            pickerRoot.measure(0, 0);
            View anchor = content.getDetailBinding().getBtnSeasonSelector();
            // The offset shifts the drop-down up by the anchor's height plus the popup's height,
            // so it opens above the button instead of below. For example, a 40 px button and a 200
            // px list give an offset of -240.
            pw.showAsDropDown(
                    anchor,
                    0,
                    -anchor.getHeight() - pickerRoot.getMeasuredHeight(),
                    8388691
            );
        }

    }

    private static void openTrailer(final ContentBinding content) {
        DetailState trailerState = content.getTrailerState();
        Fragment fragment = content.fragment;
        String trailer = trailerState.getF();
        // The trailer must be non-null, not blank after trimming, and accepted by
        // YoutubeUrls.parseTrailer; anything else shows the no-trailer toast.
        if (trailer != null
                && !trailer.trim().isEmpty()
                && YoutubeUrls.INSTANCE.parseTrailer(trailer) != null
        ) {
            fragment.startActivity(TrailerActivity.Companion.createIntent(fragment.requireContext(), trailer));
        } else {

            Toast.makeText(
                    fragment.requireContext(),
                    fragment.requireContext().getString(R.string.c_no_trailer_available),
                    0
            ).show();
        }

    }

    /**
     * Plays the episode held in the fragment's playbackHelper. Failing that, it plays the first
     * episode in the streams controller's adapter snapshot; failing both, it shows a short toast.
     */
    private static void playCurrentEpisode(final ContentBinding content) {
        ApiCalls calls = content.getCalls();
        Fragment fragment = content.fragment;
        SeriesDetailFragment detailFragment = calls.fragment;
        EpisodeEntity2 activeEpisode = detailFragment.playbackHelper;
        if (activeEpisode == null) {
            ShimmerStateController streamsController = detailFragment.getStreamsController();
            activeEpisode = null;
            if (streamsController != null) {
                EpisodesAdapter episodesAdapter = streamsController.getAdapter();
                // An absent controller, an absent adapter or an empty snapshot all leave no
                // episode.
                if (episodesAdapter != null && !episodesAdapter.snapshot().getItems().isEmpty()) {
                    activeEpisode = episodesAdapter.snapshot().getItems().get(0);
                }
            }
        }

        if (activeEpisode != null) {
            ApiCalls activeCalls = content.getCalls();
            activeCalls.fragment.getViewModel().playEpisode(activeEpisode);
        } else {
            Toast.makeText(
                    fragment.requireContext(),
                    fragment.requireContext().getString(R.string.ui_no_episodes_available),
                    0
            ).show();
        }

    }
}
