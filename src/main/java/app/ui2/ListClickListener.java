/*
 * Click handler for the hero banner that runs the play action of the slide at the owner's
 * selectedIndex; mode 0 and every other mode run the same steps.
 */
package app.ui2;

import android.view.View;

import kotlin.collections.CollectionsKt;

public final class ListClickListener implements View.OnClickListener {
    public final int mode;
    public final HeroBannerHolder owner;

    public ListClickListener(final HeroBannerHolder heroBannerHolder, final int mode) {
        this.mode = mode;
        this.owner = heroBannerHolder;
    }

    @Override
    public final void onClick(final View view) {
        switch (this.mode) {
            default: {
                // getOrNull yields null when selectedIndex is negative or not below the slide
                // count, so with no slides or a stale index the click does nothing.
                final StremioHeroSlide slide = CollectionsKt.getOrNull(this.owner.slides, this.owner.selectedIndex);
                if (slide != null) {
                    slide.onPlay.invoke();
                    break;
                }
                break;
            }
            case 0: {
                final StremioHeroSlide slide2 = CollectionsKt.getOrNull(this.owner.slides, this.owner.selectedIndex);
                if (slide2 != null) {
                    slide2.onPlay.invoke();
                    break;
                }
                break;
            }
        }
    }
}
