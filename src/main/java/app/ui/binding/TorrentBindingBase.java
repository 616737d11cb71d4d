/*
 * Data-binding base for a source row. The constructor hands the root to ViewDataBinding and keeps
 * each child view in a public final field, so subclasses and row adapters reach the views
 * directly; the fields are set once here and never reassigned.
 */
package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

/**
 * The views of a source row (the full and the compact torrent layouts); the compact one has no
 * cache dot.
 */
public abstract class TorrentBindingBase extends ViewDataBinding {
  public final ImageView play;
  public final FrameLayout sizeBar;
  public final LinearLayout languages;
  public final TextView bestBadge;
  public final TextView filesize;
  public final TextView provider;
  public final TextView quality;
  public final TextView releaseName;
  public final TextView type;
  public final View bestAccent;
  public final View cacheDot;
  public final View sizeBarFill;

  /**
   * Views come in field order. Several share the type TextView or View, so a subclass that swaps
   * two of them still compiles and binds the wrong view.
   */
  public TorrentBindingBase(View root, ImageView play, FrameLayout sizeBar, LinearLayout languages,
      TextView bestBadge, TextView filesize, TextView provider, TextView quality, TextView releaseName,
      TextView type, View bestAccent, View cacheDot, View sizeBarFill) {
    // Java requires this call first; ViewDataBinding receives the row's root view.
    super(root);
    this.play = play;
    this.sizeBar = sizeBar;
    this.languages = languages;
    this.bestBadge = bestBadge;
    this.filesize = filesize;
    this.provider = provider;
    this.quality = quality;
    this.releaseName = releaseName;
    this.type = type;
    this.bestAccent = bestAccent;
    this.cacheDot = cacheDot;
    this.sizeBarFill = sizeBarFill;
  }
}
