/*
 * Gives a touched view press feedback. It shrinks to 95% on press, and on release or cancel it
 * animates back over 100 ms, to 115% if the view has focus and otherwise to normal size.
 */
package app.player;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewPropertyAnimator;

public final class FocusScaleTouchListener implements View.OnTouchListener {

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        float scale;
        // Press shrinks the view; release or cancel restores the focused or normal size.
        if (action != MotionEvent.ACTION_DOWN) {
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                ViewPropertyAnimator anim = v.animate();
                if (v.hasFocus()) {
                    scale = 1.15F;
                } else {
                    scale = 1F;
                }
                // Both axes read hasFocus at the same moment, so X and Y get the same target
                // scale.
                ViewPropertyAnimator scaled = anim.scaleX(scale)
                        .scaleY(v.hasFocus() ? 1.15F : 1F);
                ViewPropertyAnimator scaleY = scaled.setDuration(100L);
                scaleY.start();
            }
        } else {
            ViewPropertyAnimator animx = v.animate();
            ViewPropertyAnimator scaleX = animx.scaleX(0.95F);
            ViewPropertyAnimator scaleY = scaleX.scaleY(0.95F);
            ViewPropertyAnimator duration = scaleY.setDuration(100L);
            duration.start();
        }
        // Returning false leaves the event unconsumed, so the view's own click and focus handling
        // still run.
        return false;
    }
}
