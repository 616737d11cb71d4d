/*
 * Holds the fixed sizes for the filter pills, their chevron and text, and the smaller chips as an
 * immutable value with field-by-field equality, a matching hash and a readable text form. Two
 * instances built from the same eleven arguments are equal and hash alike, so they work as map
 * keys or in equality checks.
 */
package app.ui2;

import app.text.TextFormatter;

public final class FilterMetrics {
    public final int chevron;
    public final int chipGap;
    public final int chipHeight;
    public final int chipPadH;
    public final float chipText;
    public final int pillGap;
    public final int pillHeight;
    public final int pillMinWidth;
    public final int pillPadH;
    public final int chevronGap;
    public final float text;

    /**
     * Arguments run pill_height, pill_min_width, pill_pad_h, pill_gap, chevron, chevron_gap, text,
     * then the four chip_ values; callers must keep this order, since nine of them are ints and a
     * swap among those still compiles.
     */
    public FilterMetrics(final int pill_height, final int pill_min_width, final int pill_pad_h, final int pill_gap, final int chevron, final int chevron_gap, final float text, final int chip_height, final int chip_pad_h, final int chip_gap, final float chip_text) {
        this.pillHeight = pill_height;
        this.pillMinWidth = pill_min_width;
        this.pillPadH = pill_pad_h;
        this.pillGap = pill_gap;
        this.chevron = chevron;
        this.chevronGap = chevron_gap;
        this.text = text;
        this.chipHeight = chip_height;
        this.chipPadH = chip_pad_h;
        this.chipGap = chip_gap;
        this.chipText = chip_text;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        // An argument of another type, or null, fails instanceof and leaves the result false.
        final boolean b = o instanceof FilterMetrics;
        boolean b2 = false;
        if (b) {
            final FilterMetrics filterMetrics = (FilterMetrics)o;
            if (this.pillHeight == filterMetrics.pillHeight) {
                if (this.pillMinWidth == filterMetrics.pillMinWidth) {
                    if (this.pillPadH == filterMetrics.pillPadH) {
                        if (this.pillGap == filterMetrics.pillGap) {
                            if (this.chevron == filterMetrics.chevron) {
                                if (this.chevronGap == filterMetrics.chevronGap) {
                                    // Float.compare treats NaN as equal to NaN and 0.0f as
                                    // different from -0.0f, which agrees with the floatToIntBits
                                    // values hashCode uses.
                                    if (Float.compare(this.text, filterMetrics.text) == 0) {
                                        if (this.chipHeight == filterMetrics.chipHeight) {
                                            if (this.chipPadH == filterMetrics.chipPadH) {
                                                if (this.chipGap == filterMetrics.chipGap) {
                                                    if (Float.compare(this.chipText, filterMetrics.chipText) == 0) {
                                                        b2 = true;
                                                    }
                                                }
                                            }
                                        }
                                    }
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
        // Folds the fields in constructor order as h = h * 31 + field, with floats taken as
        // floatToIntBits; int overflow just wraps. With pillHeight 1 and every other field zero
        // the result is 31 to the tenth power, wrapped to an int.
        return (((((((((this.pillHeight * 31 + this.pillMinWidth) * 31 + this.pillPadH) * 31 + this.pillGap) * 31 + this.chevron) * 31 + this.chevronGap) * 31 + Float.floatToIntBits(this.text)) * 31 + this.chipHeight) * 31 + this.chipPadH) * 31 + this.chipGap) * 31 + Float.floatToIntBits(this.chipText);
    }

    @Override
    public String toString() {
        // Starts with the pillHeight and pillMinWidth labels through TextFormatter, then
        // alternates appendPair calls with plain appends for the float fields and chipHeight,
        // closing with a parenthesis.
        final StringBuilder startBuilder = TextFormatter.startBuilder("FilterMetrics(pillHeight=", this.pillHeight, ", pillMinWidth=", this.pillMinWidth, ", pillPadH=");
        TextFormatter.appendPair(startBuilder, this.pillPadH, ", pillGap=", this.pillGap, ", chevron=");
        TextFormatter.appendPair(startBuilder, this.chevron, ", chevronGap=", this.chevronGap, ", text=");
        startBuilder.append(this.text);
        startBuilder.append(", chipHeight=");
        startBuilder.append(this.chipHeight);
        startBuilder.append(", chipPadH=");
        TextFormatter.appendPair(startBuilder, this.chipPadH, ", chipGap=", this.chipGap, ", chipText=");
        startBuilder.append(this.chipText);
        startBuilder.append(")");
        return startBuilder.toString();
    }
}
