/*
 * Data binding for a cast row. The constructor looks up the row's three views by id into a
 * four-slot array, passes them to RowBindingBase and tags the root view with this binding. The
 * dirty flags only track whether executeBindings has run since construction.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.debridxtream.tv.R;
import com.google.android.material.imageview.ShapeableImageView;

public final class CastItemBinding extends RowBindingBase  {
  @Override
  public final void executeBindings() {
    synchronized(this) {
      dirtyFlags = 0L;
    }
  }

  @Override
  public final boolean hasPendingBindings() {
    synchronized(this) {
      // Any nonzero value counts as pending, including the field's initial -1.
      if (dirtyFlags == 0L) {
        return false;
      }
    }
    return true;
  }

  public long dirtyFlags = -1L;
  public static final SparseIntArray VIEW_IDS = new SparseIntArray();
  static {
    VIEW_IDS.put(R.id.iv_profile, 1);
    VIEW_IDS.put(R.id.tv_name, 2);
    VIEW_IDS.put(R.id.tv_character, 3);
  }

  public CastItemBinding(View root) {
    this(root, mapBindings(root));
  }

  private CastItemBinding(final View root, final Object[] bindings) {
    // Slot 3 (tv_character) goes in the characterView position and slot 2 (tv_name) in nameView,
    // because RowBindingBase takes character before name.
    super(root, ((ShapeableImageView) bindings[1]), ((TextView) bindings[3]), ((TextView) bindings[2]));
    ((LinearLayout) bindings[0]).setTag(null);
    root.setTag(R.id.dataBinding, this);
    synchronized(this) {
        dirtyFlags = 0x1L;
    }
    invalidateAll();
  }

  private static Object[] mapBindings(final View root) {
    Object[] bindings = new Object[4];
    mapBindings(root, bindings, VIEW_IDS, true);
    return bindings;
  }
}
