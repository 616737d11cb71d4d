/*
 * An ArrayList of ListItem whose object-based lookup and removal methods check the argument's type
 * first. A null or non-ListItem argument gets -1 or false without reaching the base list. The
 * initial capacity is set at construction.
 */
package app.model.list;

import app.items.ListItem;

import java.util.ArrayList;

/**
 * Liste de {@link ListItem} dont les recherches renvoient « absent » pour tout objet d'un autre type.
 */
public final class TypedList extends ArrayList<ListItem> implements PlaybackState2 {

    @Override
    public boolean contains(Object o) {
        // Null also fails this test, so contains(null) is false even if a null element was added.
        if (!(o instanceof ListItem)) {
            return false;
        }
        return super.contains((ListItem) o);
    }

    @Override
    public int indexOf(Object o) {
        if (!(o instanceof ListItem)) {
            return -1;
        }
        return super.indexOf((ListItem) o);
    }

    @Override
    public int lastIndexOf(Object o) {
        if (!(o instanceof ListItem)) {
            return -1;
        }
        return super.lastIndexOf((ListItem) o);
    }

    @Override
    public boolean remove(Object o) {
        if (!(o instanceof ListItem)) {
            return false;
        }
        return super.remove((ListItem) o);
    }

    public TypedList(final int capacity) {
        super(capacity);
    }
}
