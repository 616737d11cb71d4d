/*
 * Starts an endless 8-second animation running from 0 to 1 with ease-in-out timing, and registers
 * it with the fragment. Its update listener receives the form, the density and a travel distance.
 */
package app.setup;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

public final class PulseAnimationStarter implements Runnable {
    public final View logoImage;
    public final float density;
    public final LoginFragment fragment;
    public final View form;

    public PulseAnimationStarter(View logoImage, float density, LoginFragment fragment, View form) {
        this.logoImage = logoImage;
        this.density = density;
        this.fragment = fragment;
        this.form = form;
    }

    @Override
    public final void run() {
        int focusedColor = LoginFragment.COLOR_FOCUSED;
        // The logo height is read when run executes, so it is 0 if the view has not been laid out
        // yet.
        float height = this.logoImage.getHeight();
        float density = this.density;
        ValueAnimator animator = ValueAnimator.ofFloat(0.0F, 1.0F);
        animator.setDuration(8000L);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        // The distance is 40 dp plus the logo height: at density 2.0 with a 100 px logo, 40 * 2 +
        // 100 = 180 px.
        animator.addUpdateListener(new SlideFadeUpdateListener(this.form, density, 40.0F * density + height));
        animator.start();
        // kept so the fragment can cancel the running animators later
        this.fragment.animators.add(animator);
    }
}
