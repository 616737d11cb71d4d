/*
 * Static table from HomeSection ordinal to case number: ordinals 0 to 4 get 1 to 5 in order. The
 * array is sized by HomeSection.values().length, so these fixed-index writes need at least five
 * sections.
 */
package app.home;

/**
 * Ordinal lookup table for switches over {@link HomeSection}.
 */
public abstract class RowTypeMap {
    public static final int[] $SwitchMap$app$home$HomeSection;

    static {
        int[] ordinals = new int[HomeSection.values().length];
        try {
            HomeSection section = HomeSection.HERO;
            ordinals[0] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            HomeSection section = HomeSection.HERO;
            ordinals[1] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            HomeSection section = HomeSection.HERO;
            ordinals[2] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            HomeSection section = HomeSection.HERO;
            ordinals[3] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            HomeSection section = HomeSection.HERO;
            ordinals[4] = 5;
        } catch (NoSuchFieldError e) {}
        // Any ordinal past 4 stays 0 and matches no numbered case.
        $SwitchMap$app$home$HomeSection = ordinals;
    }
}
