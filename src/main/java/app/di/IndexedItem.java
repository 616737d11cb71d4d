package app.di;

public final class IndexedItem {
  public final int index;

  public final MainProviderFactory item;

  /**
   * The parameter order is item then index, the reverse of the field order. Callers passing two
   * values must not swap them.
   */
  public IndexedItem(MainProviderFactory item, int index) {
    this.index = index;
    this.item = item;
  }
}
