/*
 * Key listener whose mode picks a rule, and every rule reacts only to ACTION_DOWN. Modes 0, 2 and
 * any other value turn DPAD_RIGHT into moveRight and consume it. Mode 1 sends DPAD_DOWN to
 * moveDown and DPAD_LEFT to moveLeft, the latter only on the watch button, returning the
 * navigator's answer. Keys not handled return false and stay unconsumed.
 */
package app.home;

import android.view.KeyEvent;
import android.view.View;

import com.debridxtream.tv.R;

/**
 * D-pad handlers that route arrow keys to the fragment's focus navigator.
 */
public final class HeroKeyListener implements View.OnKeyListener {

    public final int mode;
    public final HomeFragment fragment;

    public HeroKeyListener(HomeFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent event) {
        boolean ok;
        switch (mode) {
            case 0:
                if (event.getAction() != KeyEvent.ACTION_DOWN || keyCode != KeyEvent.KEYCODE_DPAD_RIGHT) {
                    return false;
                }

                fragment.getFocusNavigator().moveRight();
                return true;
            case 1:
                ok = false;
                if (event.getAction() != KeyEvent.ACTION_DOWN) {
                    return false;
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                    // The navigator's boolean is returned as is, so a move it refuses leaves the
                    // key unconsumed.
                    return fragment.getFocusNavigator().moveDown();
                } else if (keyCode != KeyEvent.KEYCODE_DPAD_LEFT) {
                    return ok;
                } else if (view.getId() != R.id.btn_hero_watch) {
                    return ok;
                } else {
                    return fragment.getFocusNavigator().moveLeft();
                }
            // Mode 2 and the default repeat mode 0's rule: the key is consumed whatever moveRight
            // does.
            case 2:
                ok = true;
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    fragment.getFocusNavigator().moveRight();
                    return ok;
                }
                return false;
            default:
                ok = true;
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    fragment.getFocusNavigator().moveRight();
                    return ok;
                }
                return false;
        }
    }
}
