package app.setup;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import app.search.MediaSearchController;

public final class EditorActionListener2 implements TextView.OnEditorActionListener {
    public final int kind;
    public final Object target;

    public EditorActionListener2(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final boolean onEditorAction(TextView view, int i, KeyEvent keyEvent) {
        // The search field's role of EditorActionListener (any kind but the login screen's 0),
        // split out; out of the build until MediaSearchController exists.
        switch (this.kind) {
            default: {
                MediaSearchController controller = (MediaSearchController) this.target;
                // Only the Search action starts a search. Other actions are left unconsumed.
                if (i == EditorInfo.IME_ACTION_SEARCH) {
                    controller.performSearch();
                    return true;
                }
                return false;
            }
        }
    }
}
