/*
 * Runs one of two changes on a LinearLayout: action 0 hides it and clears any horizontal offset,
 * so it starts from rest when shown again. Any other value slides it in from the right.
 */
package app.series3;

import android.view.View;
import android.widget.LinearLayout;

public final class VisibilityRunnable implements Runnable {
    public final int action;
    public final LinearLayout target;

    public VisibilityRunnable(LinearLayout target, int action) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void run() {

        switch (action) {
            case 0:
                {
                    final View epgView = target;
                    epgView.setVisibility(View.GONE);
                    epgView.setTranslationX(0.0f);
                    return;
                }
            default:
                {
                    final View epgView = target;
                    // The view starts one full width to the right of its resting place and
                    // animates back to 0 over 260 ms.
                    epgView.setTranslationX(epgView.getWidth());
                    epgView.animate().translationX(0.0f).setDuration(260L).start();
                    return;
                }
        }
    }
}
