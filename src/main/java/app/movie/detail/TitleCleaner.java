/*
 * Holds two trailing-tag patterns and a title helper.
 */
package app.movie.detail;

public abstract class TitleCleaner
{
    public static final rl.k_2 languageTagPattern;
    public static final rl.k_2 qualityTagPattern;

    static {
        // Both patterns are case-insensitive and anchored at the end: an optional |, [ or ( and
        // spaces, then one listed language or quality code, then an optional ] or ).
        languageTagPattern = new rl.k_2("(?i)[\\|\\[\\(]?\\s*(MULTI|EN|FR|IT|ES|DE|RU|TR|AR|NL|PT|PL)\\s*[\\]\\)]?$");
        qualityTagPattern = new rl.k_2("(?i)[\\|\\[\\(]?\\s*(4K|UHD|1080p|720p|FHD|HD)\\s*[\\]\\)]?$");
    }

    public static final String stripTags(final String s) {
        if (rl.u_2.d0(s, "|", false) || rl.u_2.d0(s, "-", false)) {
            return rl.m_2.a1(rl.m_2.p0(1, s)).toString();
        }
        // Titles for which neither check passes come back unchanged.
        return s;
    }
}
