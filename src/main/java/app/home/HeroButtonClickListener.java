/*
 * Click handler for the hero buttons plus one more action, chosen by mode. Mode 0 plays the
 * current featured item, mode 1 opens its details, and any other value navigates to "settings". In
 * modes 0 and 1 a missing featured item clears the hero through setHeroItem(null) instead.
 */
package app.home;

import android.view.View;

import com.renvalor.debridxtreamiptv.data.model.FeaturedItem;

public final class HeroButtonClickListener implements View.OnClickListener {

    public final int mode;
    public final HomeFragment fragment;

    public HeroButtonClickListener(HomeFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {

        HomeFragment fragment = this.fragment;
        switch (mode) {
            case 0:
                // Read at click time, not at construction, so the handler acts on whatever the
                // fragment shows now.
                FeaturedItem b = fragment.featuredItem;
                if (b == null) {
                    fragment.actionHandler().setHeroItem(null);
                } else {
                    fragment.actionHandler().playHero(b);
                }
                return;
            case 1:
                FeaturedItem b2 = fragment.featuredItem;
                if (b2 == null) {
                    fragment.actionHandler().setHeroItem(null);
                } else {
                    fragment.actionHandler().openHeroDetails(b2);
                }
                return;
            default:
                fragment.actionHandler().navigateTo("settings");
                return;
        }
    }
}
