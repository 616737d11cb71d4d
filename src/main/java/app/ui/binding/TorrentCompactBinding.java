/*
 * Data binding for the compact torrent row. Fourteen view ids map to slots 1 to 14 of a
 * fifteen-slot array, and slot 0 is read as the root ConstraintLayout. The views go to
 * TorrentBindingBase with null for the cache dot. executeBindings writes no view and only clears
 * the dirty flags.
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

public final class TorrentCompactBinding extends TorrentBindingBase  {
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
    VIEW_IDS.put(R.id.tv_provider, 2);
    VIEW_IDS.put(R.id.ll_languages, 3);
    VIEW_IDS.put(R.id.tv_release_name, 4);
    VIEW_IDS.put(R.id.layout_badges, 5);
    VIEW_IDS.put(R.id.tv_quality, 6);
    VIEW_IDS.put(R.id.tv_badge_seeders, 7);
    VIEW_IDS.put(R.id.tv_type, 8);
    VIEW_IDS.put(R.id.layout_size_column, 9);
    VIEW_IDS.put(R.id.tv_filesize, 10);
    VIEW_IDS.put(R.id.layout_size_bar, 11);
    VIEW_IDS.put(R.id.v_size_bar_fill, 12);
    VIEW_IDS.put(R.id.iv_play, 13);
    VIEW_IDS.put(R.id.tv_best_badge, 14);
  }

  public TorrentCompactBinding(View root) {
    this(root, mapBindings(root));
  }

  /**
   * The arguments reach TorrentBindingBase in the same order as TorrentItemBinding's, only from
   * different slots: iv_play is slot 13 here and 15 there, and both pass it first, while the
   * eleventh argument is the null one.
   */
  private TorrentCompactBinding(final View root, final Object[] bindings) {
    // The compact layout has no cache dot view.
    super(root, ((ImageView) bindings[13]), ((FrameLayout) bindings[11]), ((LinearLayout) bindings[3]), ((TextView) bindings[14]), ((TextView) bindings[10]), ((TextView) bindings[2]), ((TextView) bindings[6]), ((TextView) bindings[4]), ((TextView) bindings[8]), ((View) bindings[1]), null, ((View) bindings[12]));
    ((ConstraintLayout) bindings[0]).setTag(null);
    root.setTag(R.id.dataBinding, this);
    synchronized(this) {
        dirtyFlags = 0x1L;
    }
    invalidateAll();
  }

  private static Object[] mapBindings(final View root) {
    // Fifteen slots, because the highest VIEW_IDS value is 14, plus slot 0 for the root.
    Object[] bindings = new Object[15];
    mapBindings(root, bindings, VIEW_IDS, true);
    return bindings;
  }
}
