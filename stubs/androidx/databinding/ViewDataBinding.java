// Stand-in for androidx.databinding's ViewDataBinding (databinding-runtime is not served here), with only the
// members the app's data-binding classes (app/ui/binding) call: the root view, the pending-bindings hooks and
// the lookup of a layout's views by id.
package androidx.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

public abstract class ViewDataBinding {
    public final View root;

    protected ViewDataBinding(View root) {
        this.root = root;
    }

    public View getRoot() {
        return root;
    }

    protected abstract void executeBindings();

    public abstract boolean hasPendingBindings();

    /** Marks every binding dirty and binds at once. */
    public void invalidateAll() {
        executeBindings();
    }

    /** Puts [view] (when [isRoot], at slot 0) and each descendant whose id [ids] maps into its slot of [bindings]. */
    protected static void mapBindings(View view, Object[] bindings, SparseIntArray ids, boolean isRoot) {
        if (isRoot) bindings[0] = view;
        int slot = ids.get(view.getId(), -1);
        if (slot >= 0 && bindings[slot] == null) bindings[slot] = view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) mapBindings(group.getChildAt(i), bindings, ids, false);
        }
    }
}
