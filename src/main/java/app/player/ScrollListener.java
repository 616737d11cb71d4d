/*
 * One RecyclerView scroll listener class serves several screens. methodID picks both the behaviour
 * and the type owner is cast to, so the two must match or a ClassCastException follows. When
 * scrolling stops, 3 resumes a PlayerHolder's playback state and 4 prefetches a LiveTvFragment's
 * visible guide data. While scrolling, 0 applies an EpisodeBrowserController carousel effect, 1
 * pages a DiscoverScreenHolder's view model, and 2 updates a FastScroller's thumbs. Other ids do
 * nothing.
 */
package app.player;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import app.coroutines.ParseJob;
import app.discover.DiscoverViewModel;
import app.guide2.LiveTvFragment;
import app.live.PlayerHolder;
import app.series.PlaybackState2;
import app.ui2.DiscoverScreenHolder;
import app.widget.FastScroller;
import app.widget.ScrollListenerBase;

public final class ScrollListener extends ScrollListenerBase {

    public final int methodID;
    public final Object owner;

    public ScrollListener(Object owner, int methodID) {
        super();
        this.methodID = methodID;
        this.owner = owner;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        switch (this.methodID) {
            case 3:
                // State 0 is RecyclerView.SCROLL_STATE_IDLE, so this waits until scrolling has
                // stopped.
                if (newState == 0) {
                    PlaybackState2 playbackState = ((PlayerHolder) this.owner).playbackState;
                    if (playbackState != null) {
                        playbackState.resume();
                    }
                }
                break;
            case 4:
                if (newState == 0) {
                    ((LiveTvFragment) this.owner).prefetchVisibleEpg(recyclerView);
                }
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        switch (this.methodID) {
            case 0:
                ((EpisodeBrowserController) this.owner).applyCarouselEffect();
                break;
            case 1: {
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                GridLayoutManager grid;
                if (layoutManager instanceof GridLayoutManager) {
                    grid = (GridLayoutManager) layoutManager;
                } else {
                    grid = null;
                }

                // Load the next page when within two rows of the end.
                if (grid != null && grid.getItemCount() > 0 && grid.findLastVisibleItemPosition() >= grid.getItemCount() - grid.getSpanCount() * 2) {
                    // With 40 items in 4 columns the threshold is 40 - 8 = 32, so showing item 32
                    // or later triggers a load. Non-grid layouts and empty lists never trigger
                    // one.
                    DiscoverViewModel viewModel = ((DiscoverScreenHolder) this.owner).viewModel;
                    if (viewModel.hasMore) {
                        ParseJob loadJob = viewModel.loadJob;
                        // A load starts only while more pages exist and no load job is active, so
                        // repeated scroll callbacks do not start overlapping loads.
                        if (loadJob == null || !loadJob.isActive()) {
                            viewModel.loadMore(false);
                        }
                    }
                }
                break;
            }
            case 2: {
                FastScroller scroller = (FastScroller) this.owner;
                int horizontalOffset = recyclerView.computeHorizontalScrollOffset();
                int verticalOffset = recyclerView.computeVerticalScrollOffset();
                int minRange = scroller.minThumbSize;
                int verticalRange = scroller.recyclerView.computeVerticalScrollRange();
                int verticalTrack = scroller.verticalTrackSize;
                boolean verticalVisible;
                // A bar shows only when the content is longer than its track and the track is at
                // least minThumbSize long.
                if (verticalRange - verticalTrack > 0 && verticalTrack >= minRange) {
                    verticalVisible = true;
                } else {
                    verticalVisible = false;
                }

                scroller.verticalVisible = verticalVisible;
                int horizontalRange = scroller.recyclerView.computeHorizontalScrollRange();
                int horizontalTrack = scroller.horizontalTrackSize;
                boolean horizontalVisible;
                if (horizontalRange - horizontalTrack > 0 && horizontalTrack >= minRange) {
                    horizontalVisible = true;
                } else {
                    horizontalVisible = false;
                }

                scroller.horizontalVisible = horizontalVisible;
                if (scroller.verticalVisible || horizontalVisible) {
                    float track;
                    if (scroller.verticalVisible) {
                        track = verticalTrack;
                        // With track 1000, range 4000 and offset 1000, the thumb offset is (500 +
                        // 1000) * 1000 / 4000 = 375 and its size is min(1000, 1000 * 1000 / 4000)
                        // = 250.
                        scroller.verticalThumbOffset = (int) ((track / 2.0F + (float) verticalOffset) * track / (float) verticalRange);
                        scroller.verticalThumbSize = Math.min(verticalTrack, verticalTrack * verticalTrack / verticalRange);
                    }

                    if (scroller.horizontalVisible) {
                        track = horizontalTrack;
                        scroller.horizontalThumbOffset = (int) ((track / 2.0F + (float) horizontalOffset) * track / (float) horizontalRange);
                        scroller.horizontalThumbSize = Math.min(horizontalTrack, horizontalTrack * horizontalTrack / horizontalRange);
                    }

                    int state = scroller.scrollState;
                    // States 0 and 1 move to 1, and any other state is left as is. When neither
                    // bar shows, a nonzero state returns to 0.
                    if (state == 0 || state == 1) {
                        scroller.setState(1);
                    }
                } else if (scroller.scrollState != 0) {
                    scroller.setState(0);
                }
                break;
            }
            default:
                break;
        }
    }
}
