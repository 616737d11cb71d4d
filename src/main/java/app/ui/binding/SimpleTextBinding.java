/*
 * Binding that holds a single TextView and binds no values; executeBindings only clears the dirty
 * flags.
 */
package app.ui.binding;

import androidx.databinding.ViewDataBinding;

import android.view.View;
import android.widget.TextView;

public final class SimpleTextBinding extends ViewDataBinding {
  public static final int UNSET_FLAGS = 0;

  public final TextView textView;

  /**
   * Starts at 0 and nothing in this class raises it, so hasPendingBindings returns false unless
   * other code sets it.
   */
  public long dirtyFlags;

  public SimpleTextBinding(View root, TextView textView) {
    super(root);
    this.textView = textView;
  }

  @Override
  public final void executeBindings() {
    synchronized(this) {
      dirtyFlags = 0L;
    }
  }

  @Override
  public final boolean hasPendingBindings() {
    synchronized(this) {
      if (dirtyFlags == 0L) {
        return false;
      }
    }
    return true;
  }
}
