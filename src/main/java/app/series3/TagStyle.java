/*
 * Value holding a tag's color, background color and border color as ints, compared and hashed on
 * all three.
 */
package app.series3;

public final class TagStyle {
    public final int color;
    public final int backgroundColor;
    public final int borderColor;

    public TagStyle(final int color, final int backgroundColor, final int borderColor) {
        this.color = color;
        this.backgroundColor = backgroundColor;
        this.borderColor = borderColor;
    }

    @Override
    public final boolean equals(final Object other) {
        if (this != other) {
            if (!(other instanceof TagStyle)) {
                return false;
            } else {
                final TagStyle style = (TagStyle) other;
                if (color != style.color) {
                    return false;
                } else if (backgroundColor != style.backgroundColor) {
                    return false;
                } else {
                    return borderColor == style.borderColor;
                }
            }
        } else {
            return true;
        }
    }

    @Override
    public final int hashCode() {
        // Combines the fields as (color × 31 + backgroundColor) × 31 + borderColor with int
        // wrap-around, e.g. 1, 2 and 3 give (31 + 2) × 31 + 3 = 1026.
        int hash = color * 31;
        hash = (hash + backgroundColor) * 31;
        return hash + borderColor;
    }

    @Override
    public final String toString() {
        return "TagStyle(color=" + color + ", bg=" + backgroundColor + ", border=" + borderColor + ')';
    }
}
