/*
 * Builds a source description whose list fields can be reset to empty by bits of the last
 * argument.
 */
package app.movie.detail;

import java.util.List;

public final class SourceConfig
{
    public final String title;
    public final int major;
    public final int minor;
    public final List genres;
    public final List tags;
    public final List cast;
    public final String providerName;

    /**
     * Bits 0x8, 0x10 and 0x20 of n3 swap genres, tags and cast for an empty list; bit 0x40 makes
     * providerName null, else it is always "IPTV". For example, n3 = 0x18 empties genres and tags,
     * keeps cast, and gives "IPTV"; lower bits are ignored.
     */
    public SourceConfig(final String s, final int n, final int n2, final List list, final List list2, final List list3, final int n3) {
        final List instance = kotlin.collections.CollectionsKt.emptyList();
        List genres = list;
        if ((n3 & 0x8) != 0x0) {
            genres = instance;
        }
        List tags = list2;
        if ((n3 & 0x10) != 0x0) {
            tags = instance;
        }
        List cast = list3;
        if ((n3 & 0x20) != 0x0) {
            cast = instance;
        }
        String providerName = "IPTV";
        if ((n3 & 0x40) != 0x0) {
            providerName = null;
        }
        this.title = s;
        this.major = n;
        this.minor = n2;
        this.genres = genres;
        this.tags = tags;
        this.cast = cast;
        this.providerName = providerName;
    }
}
