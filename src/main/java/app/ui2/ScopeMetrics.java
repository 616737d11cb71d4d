/*
 * Immutable set of five sizes compared, hashed and printed by value; two instances built from the
 * same arguments are equal and hash alike.
 */
package app.ui2;

import app.format.ScopeFormatter;

public final class ScopeMetrics {
    public final int gap;
    public final int padH;
    public final float textSize;
    public final float weight;
    public final int width;

    /**
     * Arguments are ordered text_size, weight, width, gap, pad_h, which differs from the textSize,
     * width, weight order used by equals and hashCode; callers must match the constructor.
     */
    public ScopeMetrics(final float text_size, final float weight, final int width, final int gap, final int pad_h) {
        this.textSize = text_size;
        this.width = width;
        this.weight = weight;
        this.gap = gap;
        this.padH = pad_h;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        final boolean b = o instanceof ScopeMetrics;
        boolean b2 = false;
        if (b) {
            final ScopeMetrics scopeMetrics = (ScopeMetrics)o;
            // Float.compare makes NaN equal to NaN and 0.0f unequal to -0.0f, matching the bit
            // patterns hashCode uses.
            if (Float.compare(this.textSize, scopeMetrics.textSize) == 0) {
                if (this.width == scopeMetrics.width) {
                    if (Float.compare(this.weight, scopeMetrics.weight) == 0) {
                        if (this.gap == scopeMetrics.gap) {
                            if (this.padH == scopeMetrics.padH) {
                                b2 = true;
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
        // Computes h = h * 31 + field over the five fields, floats as floatToIntBits; width 1 with
        // everything else zero gives 31 cubed, 29791.
        return (((Float.floatToIntBits(this.textSize) * 31 + this.width) * 31 + Float.floatToIntBits(this.weight)) * 31 + this.gap) * 31 + this.padH;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("ScopeMetrics(textSize=");
        sb.append(this.textSize);
        sb.append(", width=");
        sb.append(this.width);
        sb.append(", weight=");
        sb.append(this.weight);
        sb.append(", gap=");
        sb.append(this.gap);
        sb.append(", padH=");
        // ScopeFormatter.finish receives the builder, padH and the closing parenthesis, and its
        // result is returned.
        return ScopeFormatter.finish(sb, this.padH, ")");
    }
}
