/*
 * Data binding for the full torrent row. Fifteen view ids, including v_cache_dot, fill slots 1 to
 * 15 of a sixteen-slot array, and slot 0 is read as the root ConstraintLayout. The views go to
 * TorrentBindingBase in the same order the compact row uses. The root is tagged with this binding,
 * and the dirty flags only show whether executeBindings has run.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.debridxtream.tv.R;

public final class TorrentItemBinding extends TorrentBindingBase  {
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

  public long dirtyFlags = -1L;
  public static final SparseIntArray VIEW_IDS = new SparseIntArray();
  static {
    VIEW_IDS.put(R.id.v_best_accent, 1);
    // v_cache_dot sits at slot 2 and becomes the eleventh argument, where TorrentCompactBinding
    // passes null, so code using that view through TorrentBindingBase has to allow for null.
    VIEW_IDS.put(R.id.v_cache_dot, 2);
    VIEW_IDS.put(R.id.layout_badges, 3);
    VIEW_IDS.put(R.id.tv_quality, 4);
    VIEW_IDS.put(R.id.tv_type, 5);
    VIEW_IDS.put(R.id.tv_best_badge, 6);
    VIEW_IDS.put(R.id.tv_badge_seeders, 7);
    VIEW_IDS.put(R.id.tv_release_name, 8);
    VIEW_IDS.put(R.id.tv_provider, 9);
    VIEW_IDS.put(R.id.ll_languages, 10);
    VIEW_IDS.put(R.id.layout_size_column, 11);
    VIEW_IDS.put(R.id.tv_filesize, 12);
    VIEW_IDS.put(R.id.layout_size_bar, 13);
    VIEW_IDS.put(R.id.v_size_bar_fill, 14);
    VIEW_IDS.put(R.id.iv_play, 15);
  }

  public TorrentItemBinding(View root) {
    this(root, mapBindings(root));
  }

  private TorrentItemBinding(final View root, final Object[] bindings) {
    super(root, ((ImageView) bindings[15]), ((FrameLayout) bindings[13]), ((LinearLayout) bindings[10]), ((TextView) bindings[6]), ((TextView) bindings[12]), ((TextView) bindings[9]), ((TextView) bindings[4]), ((TextView) bindings[8]), ((TextView) bindings[5]), ((View) bindings[1]), ((View) bindings[2]), ((View) bindings[14]));
    ((ConstraintLayout) bindings[0]).setTag(null);
    root.setTag(R.id.dataBinding, this);
    synchronized(this) {
        dirtyFlags = 0x1L;
    }
    invalidateAll();
  }

  private static Object[] mapBindings(final View root) {
    // Sixteen slots, one more than the compact row, because the highest VIEW_IDS value is 15, plus
    // slot 0.
    Object[] bindings = new Object[16];
    mapBindings(root, bindings, VIEW_IDS, true);
    return bindings;
  }
}
