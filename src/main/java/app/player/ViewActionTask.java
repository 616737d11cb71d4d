/*
 * Performs one small view update, picked by an action code, so it can be posted as a Runnable. The
 * updates hide or show the view, request focus, show the soft keyboard, clear elevation, or run a
 * glint sweep across a focused view. Action 4 posts action 5, which delays its focus request by
 * one queue pass.
 */
package app.player;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewOverlay;
import android.view.inputmethod.InputMethodManager;

import com.debridxtream.tv.R;

import androidx.core.content.ContextCompat;
import app.dispatch.AnimatorDispatchListener;
import app.focus.FocusAnimUtils;
import app.focus.GlintDrawable;
import app.focus.OverlayRemoveListener;

public final class ViewActionTask implements Runnable {
    public final int action;
    public final View view;

    public ViewActionTask(View view, int action) {
        this.action = action;
        this.view = view;
    }

    @Override
    public final void run() {
        int action = this.action;
        View view = this.view;
        // Each action is a one-shot view update.
        switch (action) {
            // Actions 0, 2, 11 and every unlisted code all set GONE.
            case 0:
                view.setVisibility(View.GONE);
                return;
            case 1:
                view.setVisibility(View.GONE);
                // Alpha is reset to fully opaque after hiding, so the view is not left faded when
                // it is shown again.
                view.setAlpha(1.0f);
                return;
            case 2:
                view.setVisibility(View.GONE);
                return;
            case 3:
                // Sweep a glint across the focused view
                if (view.isFocused() && (view.getWidth() != 0 && view.getHeight() != 0)) {
                    float width = view.getWidth();
                    float height = view.getHeight();
                    ViewOverlay overlay = view.getOverlay();
                    GlintDrawable glintDrawable = new GlintDrawable(width, height);
                    overlay.add(glintDrawable);
                    // The sweep runs from -1.5 to +1.5 widths. For example, a 200-pixel view
                    // animates from -300 to 300 over 600 ms.
                    float travel = 1.5f * width;
                    ValueAnimator valueAnimatorOfFloat = ValueAnimator.ofFloat(-travel, travel);
                    valueAnimatorOfFloat.setDuration(600L);
                    valueAnimatorOfFloat.setInterpolator(FocusAnimUtils.FOCUS_INTERPOLATOR);
                    valueAnimatorOfFloat.addUpdateListener(new AnimatorDispatchListener(glintDrawable, 2));
                    valueAnimatorOfFloat.addListener(new OverlayRemoveListener(overlay, glintDrawable, view));
                    // The running animator is stored on the view under tag_focus_animator before
                    // it starts.
                    view.setTag(R.id.tag_focus_animator, valueAnimatorOfFloat);
                    valueAnimatorOfFloat.start();
                    return;
                }
                return;
            case 4:
                // The focus request is re-posted instead of made here, so it runs after the
                // current pending layout and input work.
                view.post(new ViewActionTask(view, 5));
                return;
            case 5:
                view.requestFocus();
                return;
            case 6:
                // Focus moves to the navTabHome child if it exists, and otherwise nothing changes.
                View viewFindViewById = view.findViewById(R.id.navTabHome);
                if (viewFindViewById != null) {
                    viewFindViewById.requestFocus();
                    return;
                }
                return;
            case 7:
                // Asks for the keyboard with SHOW_IMPLICIT.
                ContextCompat.getSystemService(view.getContext(), InputMethodManager.class).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
                return;
            case 8:
                view.requestFocus();
                return;
            case 9:
                ((InputMethodManager) view.getContext().getSystemService("input_method")).showSoftInput(view, 0);
                return;
            case 10:
                // INVISIBLE hides the view but keeps its layout space, unlike the GONE cases.
                view.setVisibility(View.INVISIBLE);
                return;
            case 11:
                view.setVisibility(View.GONE);
                return;
            case 12:
                InputMethodManager inputMethodManager = ContextCompat.getSystemService(view.getContext(), InputMethodManager.class);
                if (inputMethodManager != null) {
                    // Skips the request when the service lookup returns null.
                    inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
                    return;
                }
                return;
            case 13:
                view.setElevation(0.0f);
                return;
            default:
                view.setVisibility(View.GONE);
                return;
        }
    }
}
