/*
 * Click handler for a featured item that launches FavoriteToggleCoroutine with the autoplay flag,
 * the host fragment and the item. The remaining launch arguments are nulls and fixed constants.
 */
package app.home;

import android.view.View;

import com.renvalor.debridxtreamiptv.data.model.FeaturedItem;

import app.movie.detail.FavoriteToggleCoroutine;

public final class FeaturedPlayClickListener implements View.OnClickListener {

    public final HomePhoneFragment host;
    public final boolean autoplay;
    public final FeaturedItem item;

    public FeaturedPlayClickListener(HomePhoneFragment host, boolean autoplay, FeaturedItem item) {
        this.host = host;
        this.autoplay = autoplay;
        this.item = item;
    }

    @Override
    public final void onClick(View view) {
        // host is handled through the l1.y_2 type, which HomePhoneFragment is assignable to.
        l1.y_2 fragment = this.host;
        tl.e0_2.w(androidx.lifecycle.u0_2.d(fragment.D()), null, null, new FavoriteToggleCoroutine(autoplay, fragment, item, null, 2), 3);
    }
}
