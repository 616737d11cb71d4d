/*
 * Static-only holder for one lookup table, built once at class load through Kotlin's mapOf.
 */
package app.series;

import kotlin.Pair;
import kotlin.collections.MapsKt;

/**
 * Covers fifteen languages, each reachable by three lowercase keys (two-letter code, three-letter
 * code and English name), for 45 entries in all; for example "en", "eng" and "english" give the
 * same flag. Keys are case-sensitive, so "EN" or an unlisted code finds nothing. The field is
 * typed Object, so callers must cast it to a Map.
 */
public abstract class LanguageFlags {

    // Maps language codes and names to flag emoji.
    public static final Object FLAGS_BY_LANGUAGE = MapsKt.mapOf(new Pair("en", "🇬🇧"), new Pair("eng", "🇬🇧"), new Pair("english", "🇬🇧"), new Pair("fr", "🇫🇷"), new Pair("fre", "🇫🇷"), new Pair("french", "🇫🇷"), new Pair("de", "🇩🇪"), new Pair("ger", "🇩🇪"), new Pair("german", "🇩🇪"), new Pair("es", "🇪🇸"), new Pair("spa", "🇪🇸"), new Pair("spanish", "🇪🇸"), new Pair("it", "🇮🇹"), new Pair("ita", "🇮🇹"), new Pair("italian", "🇮🇹"), new Pair("pt", "🇵🇹"), new Pair("por", "🇵🇹"), new Pair("portuguese", "🇵🇹"), new Pair("ru", "🇷🇺"), new Pair("rus", "🇷🇺"), new Pair("russian", "🇷🇺"), new Pair("hi", "🇮🇳"), new Pair("hin", "🇮🇳"), new Pair("hindi", "🇮🇳"), new Pair("ja", "🇯🇵"), new Pair("jpn", "🇯🇵"), new Pair("japanese", "🇯🇵"), new Pair("ko", "🇰🇷"), new Pair("kor", "🇰🇷"), new Pair("korean", "🇰🇷"), new Pair("zh", "🇨🇳"), new Pair("chi", "🇨🇳"), new Pair("chinese", "🇨🇳"), new Pair("ar", "🇸🇦"), new Pair("ara", "🇸🇦"), new Pair("arabic", "🇸🇦"), new Pair("tr", "🇹🇷"), new Pair("tur", "🇹🇷"), new Pair("turkish", "🇹🇷"), new Pair("pl", "🇵🇱"), new Pair("pol", "🇵🇱"), new Pair("polish", "🇵🇱"), new Pair("nl", "🇳🇱"), new Pair("dut", "🇳🇱"), new Pair("dutch", "🇳🇱"));
}
