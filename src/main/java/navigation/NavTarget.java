/*
 * Holds two elements and a marker as one value with null-safe, field-wise equality.
 */
package navigation;

import java.util.Objects;

import elements.Element;
import elements.Marker;

public final class NavTarget
{
    public final Element first;
    public final Element second;
    public final Marker depth;

    public NavTarget(final Element first, final Element second, final Marker depth) {
        this.first = first;
        this.second = second;
        this.depth = depth;
    }

    @Override
    public final boolean equals(final Object o) {
        final boolean b = o instanceof NavTarget;
        boolean b2 = false;
        if (!b) {
            return false;
        }
        final NavTarget navTarget = (NavTarget)o;
        if (Objects.equals(this.first, navTarget.first) && Objects.equals(this.second, navTarget.second) && Objects.equals(this.depth, navTarget.depth)) {
            b2 = true;
        }
        return b2;
    }

    @Override
    public final int hashCode() {
        // XOR ignores field order: swapping first and second keeps the hash, and two fields with
        // the same hash cancel out, while equal objects still hash equally.
        return Objects.hashCode(this.first) ^ Objects.hashCode(this.second) ^ Objects.hashCode(this.depth);
    }

    @Override
    public final String toString() {
        final Marker depth = this.depth;
        // Prints as "[ first , second : value ]", for example "[ a , b : 3 ]".
        final StringBuilder append = new StringBuilder("[ ").append(this.first).append(" , ").append(this.second).append(" : ");
        Object o;
        // A null depth prints as "null" rather than reading depth.value.
        if (depth == null) {
            o = "null";
        }
        else {
            o = Integer.valueOf(depth.value);
        }
        append.append(o).append(" ]");
        return append.toString();
    }
}
