/*
 * Immutable set of tab sizes with value equality, a matching hash and a readable form; equal
 * arguments give equal, same-hash instances.
 */
package app.ui2;

import app.text.TextFormatter;

public final class TabMetrics {
    public final float textSize;
    public final int height;
    public final int padH;
    public final int gap;
    public final float iconSize;
    public final float radius;

    /**
     * Argument order is height, pad_h, gap, icon_size, text_size, radius; three floats sit next to
     * each other, so a swap among them still compiles.
     */
    public TabMetrics(final int height, final int pad_h, final int gap, final float icon_size, final float text_size, final float radius) {
        this.height = height;
        this.padH = pad_h;
        this.gap = gap;
        this.iconSize = icon_size;
        this.textSize = text_size;
        this.radius = radius;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        final boolean b = o instanceof TabMetrics;
        boolean b2 = false;
        if (b) {
            final TabMetrics tabMetrics = (TabMetrics)o;
            if (this.height == tabMetrics.height) {
                if (this.padH == tabMetrics.padH) {
                    if (this.gap == tabMetrics.gap) {
                        // Float.compare counts NaN equal to NaN and keeps 0.0f and -0.0f apart, in
                        // line with the floatToIntBits values in hashCode.
                        if (Float.compare(this.iconSize, tabMetrics.iconSize) == 0) {
                            if (Float.compare(this.textSize, tabMetrics.textSize) == 0) {
                                if (Float.compare(this.radius, tabMetrics.radius) == 0) {
                                    b2 = true;
                                }
                            }
                        }
                    }
                }
            }
        }
        return b2;
    }

    @Override
    public int hashCode() {
        // Computes h = h * 31 + field in constructor order, floats by floatToIntBits, with silent
        // int overflow; height 1 and all else zero gives 31 to the fifth, 28629151.
        return ((((this.height * 31 + this.padH) * 31 + this.gap) * 31 + Float.floatToIntBits(this.iconSize)) * 31 + Float.floatToIntBits(this.textSize)) * 31 + Float.floatToIntBits(this.radius);
    }

    @Override
    public String toString() {
        final StringBuilder startBuilder = TextFormatter.startBuilder("TabMetrics(height=", this.height, ", padH=", this.padH, ", gap=");
        startBuilder.append(this.gap);
        // iconSize and textSize print under the labels icon and text, not their field names.
        startBuilder.append(", icon=");
        startBuilder.append(this.iconSize);
        startBuilder.append(", text=");
        startBuilder.append(this.textSize);
        startBuilder.append(", radius=");
        startBuilder.append(this.radius);
        startBuilder.append(")");
        return startBuilder.toString();
    }
}
