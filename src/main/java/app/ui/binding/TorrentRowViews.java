/*
 * Plain holder of a row's LinearLayout and its title, subtitle and detail TextViews, all set once
 * in the constructor in that argument order.
 */
package app.ui.binding;

import android.widget.LinearLayout;
import android.widget.TextView;

public final class TorrentRowViews {
  public final LinearLayout layout;

  public final TextView titleView;

  public final TextView subtitleView;

  public final TextView detailView;

  public TorrentRowViews(LinearLayout layout, TextView titleView, TextView subtitleView,
      TextView detailView) {
    this.layout = layout;
    this.titleView = titleView;
    this.subtitleView = subtitleView;
    this.detailView = detailView;
  }
}
