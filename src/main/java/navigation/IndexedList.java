/*
 * Holds a copied list and an index; equality, hashing and printing use only the items.
 */
package navigation;

import java.util.ArrayList;

public final class IndexedList
{
    public final ArrayList items;
    public final int index;

    public IndexedList(final int index, final ArrayList list) {
        // Copies the argument, so later changes to the caller's list do not show here.
        this.items = new ArrayList<>(list);
        this.index = index;
    }

    @Override
    public final boolean equals(final Object o) {
        // index is ignored, so lists with the same items but different indexes are equal.
        return o instanceof IndexedList && this.items.equals(((IndexedList)o).items);
    }

    @Override
    public final int hashCode() {
        return this.items.hashCode();
    }

    @Override
    public final String toString() {
        return "{ " + this.items + " }";
    }
}
