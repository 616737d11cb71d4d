/*
 * Immutable menu entry with two integer resource values and a section string, compared and hashed
 * by all three fields.
 */
package app.guide2;

// Menu item — three immutable fields.
public final class MenuItem2 {
    public final int labelRes;
    public final int iconRes;
    public final String section;
    public MenuItem2(int l, int i, String s) { labelRes = l; iconRes = i; section = s; }

    @Override public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MenuItem2)) return false;
        MenuItem2 that = (MenuItem2) o;
        // The ints compare with == and the section with equals, so a null section throws.
        return labelRes == that.labelRes && iconRes == that.iconRes && section.equals(that.section);
    }
    /**
     * For labelRes 1, iconRes 2 and a section hash h, the result is (1*31+2)*31+h = 1023+h.
     */
    @Override public int hashCode() { return (labelRes * 31 + iconRes) * 31 + section.hashCode(); }
    @Override public String toString() {
        return "Item(labelRes=" + labelRes + ", iconRes=" + iconRes + ", section=" + section + ")";
    }
}
