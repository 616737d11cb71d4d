package app.filter;

import app.ui.binding.SimpleTextBinding;

import ui.list.ItemHolder;

public final class ProxySource extends ItemHolder {

  public final SimpleTextBinding source;

  public final EpisodeItem owner;

  /**
   * Hands the binding's root to the holder and keeps both references.
   */
  public ProxySource(EpisodeItem owner, SimpleTextBinding source) {
    super(source.root);
    this.owner = owner;
    this.source = source;
  }
}
