/*
 * Moves focus to the row at position in the owner's channelList (mode 0) or categoryList (any
 * other mode). If no row is bound at that adapter position, focus falls back to the list itself.
 */
package app.player;

import android.view.View;

public final class FocusRunnable implements Runnable {
  public final int mode;
  public final LiveSurfOverlay owner;
  public final int position;

  public FocusRunnable(LiveSurfOverlay liveSurfOverlay, int i, int i2) {
    this.mode = i2;
    this.owner = liveSurfOverlay;
    this.position = i;
  }

  @Override
  public final void run() {
    View view;
    switch (this.mode) {
      case 0:
        int i = this.position;
        LiveSurfOverlay liveSurfOverlay = this.owner;
        // findViewHolderForAdapterPosition returns null when that row is not laid out, for example
        // off screen or before the first layout, which is why there is a fallback.
        androidx.recyclerview.widget.RecyclerView.ViewHolder viewHolder =
            liveSurfOverlay.channelList.findViewHolderForAdapterPosition(i);
        if (viewHolder != null && (view = viewHolder.itemView) != null) {
          view.requestFocus();
          return;
        }
        liveSurfOverlay.channelList.requestFocus();
        return;
      default:
        int i2 = this.position;
        LiveSurfOverlay liveSurfOverlay2 = this.owner;
        androidx.recyclerview.widget.RecyclerView.ViewHolder viewHolder2 =
            liveSurfOverlay2.categoryList.findViewHolderForAdapterPosition(i2);
        if (viewHolder2 != null && (view = viewHolder2.itemView) != null) {
          view.requestFocus();
          return;
        }
        liveSurfOverlay2.categoryList.requestFocus();
        return;
    }
  }
}
