/*
 * Self-reposting task whose mode picks the job. Mode 0 refreshes the fragment's content and
 * reposts on refreshHandler. Any other mode advances heroIndex and redraws the hero, then reposts
 * on carouselHandler. Each run schedules the next, so nothing in this class ends the loop.
 */
package app.home;

import android.view.View;

import com.debridxtream.tv.R;

/**
 * Periodic tasks of the home screen: content refresh every 30 seconds and
 * hero rotation every 7 seconds unless a hero button has focus.
 */
public final class HeroCarouselRunnable implements Runnable {

    public final int mode;
    public final HomeFragment fragment;

    public HeroCarouselRunnable(HomeFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                HomeFragment fragment = this.fragment;
                fragment.refreshContent();
                fragment.refreshHandler.postDelayed(this, 30_000L);
                return;
            default:
                HomeFragment fragment1 = this.fragment;
                // With fewer than two hero items there is nothing to rotate, but the repost below
                // still runs, so rotation starts once more items arrive.
                if (fragment1.heroItems.size() >= 2) {
                    View rootView = fragment1.getView();
                    if (rootView != null) {
                        View focusedView = rootView.findFocus();
                        if (focusedView != null) {
                            int id = focusedView.getId();
                            if (!(id == R.id.btn_hero_watch || id == R.id.btn_hero_details || id == R.id.btn_hero_fav)) {
                                // Wraps around: with 3 items, index 2 becomes (2+1)%3 = 0.
                                fragment1.heroIndex = (fragment1.heroIndex + 1) % fragment1.heroItems.size();
                                fragment1.updateHero(true);
                            }
                        } else {
                            fragment1.heroIndex = (fragment1.heroIndex + 1) % fragment1.heroItems.size();
                            fragment1.updateHero(true);
                        }
                    } else {
                        fragment1.heroIndex = (fragment1.heroIndex + 1) % fragment1.heroItems.size();
                        fragment1.updateHero(true);
                    }
                }
                fragment1.carouselHandler.postDelayed(this, 7_000L);
                return;
        }
    }
}
