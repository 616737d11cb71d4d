/*
 * RecyclerView view holder that uses the root view of its SimpleTextBinding as the item view and
 * remembers the SizeFilterAdapter that owns it.
 */
package app.filter;

import app.ui.binding.SimpleTextBinding;

import androidx.recyclerview.widget.RecyclerView;

public final class ProxySource extends RecyclerView.ViewHolder {

  public final SimpleTextBinding source;

  public final SizeFilterAdapter owner;

  public ProxySource(SizeFilterAdapter owner, SimpleTextBinding source) {
    super(source.root);
    this.owner = owner;
    this.source = source;
  }
}
