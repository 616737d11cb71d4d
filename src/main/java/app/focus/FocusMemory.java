package app.focus;

import android.view.View;

import java.util.WeakHashMap;

/**
 * Focus Memory Manager - Remembers which element has focus in each container (activity, dialog)
 */
public abstract class FocusMemory {
    /**
     * Weak keys let an entry disappear once its container is garbage-collected.
     */
    public static final WeakHashMap<View, Integer> focusIds = new WeakHashMap<>();

    /**
     * Saves the focus ID for a container (e.g., activity, dialog)
     */
    public static void saveFocus(final View container) {
        final View focusedView = container.findFocus();
        // A focused view without an ID is not recorded, and any earlier entry for the container is
        // kept.
        if (focusedView != null && focusedView.getId() != View.NO_ID) {
            final Integer integer = focusedView.getId();
            focusIds.put(container, integer);
        }
    }
}
