/*
 * Routes a text field's IME action to a LoginFragment: with kind 0 the Done action submits the
 * form. Every other action or kind is left unhandled by returning false.
 */
package app.setup;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;


public final class EditorActionListener implements TextView.OnEditorActionListener {
    public final int kind;
    public final Object target;

    public EditorActionListener(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final boolean onEditorAction(TextView view, int i, KeyEvent keyEvent) {
        // Kind 0 treats target as a LoginFragment (the search field's kinds are EditorActionListener2's).
        switch (this.kind) {
            case 0: {
                LoginFragment fragment = (LoginFragment) this.target;
                int focusedColor = LoginFragment.COLOR_FOCUSED;
                // Returning true consumes Done, while returning false for other actions lets the
                // TextView apply its default handling, such as moving focus for Next.
                if (i == EditorInfo.IME_ACTION_DONE) {
                    fragment.submit();
                    return true;
                }
                return false;
            }
            default:
                // Other kinds (the search field's) are EditorActionListener2's.
                return false;
        }
    }
}
