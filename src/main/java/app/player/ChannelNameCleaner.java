package app.player;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Set;


import app.media.TitleNormalizer;
import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

/**
 * Cleans raw IPTV channel names into a normalized key.
 *
 * Raw names look like:
 *   "UK: BBC One HD"  →  "bbc one"
 *   "AU| Foxtel HD"   →  "foxtel"
 *   "Sky Sports 1 FHD"→  "sky sports 1"
 */
public abstract class ChannelNameCleaner {

    /**
     * Matches 2 to 4 lowercase letters then ':', '|' or '-', so it depends on the lowercasing
     * above. It must run before non-alphanumerics become spaces, or "uk:" would no longer match.
     */
    public static final Regex prefixPattern       = new Regex("^[a-z]{2,4}\\s*[:|\\-]\\s*");
    /**
     * Tags match whole tokens only, after punctuation is gone: "1080p" is dropped but "fhd1080" is
     * kept.
     */
    public static final Set qualityTags  = SetsKt.setOf(new String[]{"hd", "fhd", "uhd", "sd", "4k", "8k",
                                                         "hq", "lq", "1080p", "1080", "720p", "720",
                                                         "480p", "2160p", "h264", "h265", "hevc",
                                                         "raw", "backup", "alt", "vip", "multi",
                                                         "fps50", "50fps"});
    public static final Set providerTags = SetsKt.setOf(new String[]{"tataplay", "tata", "airtel", "jio",
                                                         "dish", "d2h", "videocon", "sundirect"});
    public static final Regex nonAlnumPattern     = new Regex("[^a-z0-9 ]");
    public static final Regex multiSpacePattern   = new Regex("\\s{2,}");

    /**
     * Returns "" for blank input or when nothing alphanumeric is left. Example: "AU| Foxtel HD"
     * ends as "foxtel".
     */
    public static String clean(String rawTitle) {
        String s = TitleNormalizer.normalize(rawTitle);
        s = s.toLowerCase(Locale.ROOT);

        if (StringsKt.isBlank(s)) return "";

        // Remove country prefix ("UK:", "AU|", "US -" etc.)
        s = prefixPattern.replace(s, "");

        // Replace non-alphanumeric chars with space (keeps internal spaces)
        s = nonAlnumPattern.replace(s, " ");
        // Each punctuation char became its own space, so "a - b" is "a   b" here; collapsing keeps
        // split from yielding empty tokens.
        s = multiSpacePattern.replace(s, " ");
        s = StringsKt.trim((CharSequence) s).toString();
        if (s.length() == 0) return "";

        // Remove quality / provider tags
        Iterable tokens = (Iterable) StringsKt.split(s, new char[]{' '}, false, 0);
        ArrayList filtered = new ArrayList();
        for (Object obj : tokens) {
            String tok = (String) obj;
            if (!StringsKt.isBlank(tok) && !qualityTags.contains(tok) && !providerTags.contains(tok)) {
                filtered.add(obj);
            }
        }
        return CollectionsKt.joinToString(filtered, " ", "", "", -1, "...", null);
    }
}
