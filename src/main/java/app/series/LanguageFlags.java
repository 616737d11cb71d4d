package app.series;

import ni.h_2;
import app.readonly.b0_2;

/**
 * All keys are lowercase two-letter codes, three-letter codes or English names, so mixed-case
 * input must be lowercased before lookup. Each language maps to one country flag, and languages
 * not listed have no entry.
 */
public abstract class LanguageFlags {

    // Maps language codes and names to flag emoji.
    public static final Object FLAGS_BY_LANGUAGE = b0_2.l0(new h_2("en", "🇬🇧"), new h_2("eng", "🇬🇧"), new h_2("english", "🇬🇧"), new h_2("fr", "🇫🇷"), new h_2("fre", "🇫🇷"), new h_2("french", "🇫🇷"), new h_2("de", "🇩🇪"), new h_2("ger", "🇩🇪"), new h_2("german", "🇩🇪"), new h_2("es", "🇪🇸"), new h_2("spa", "🇪🇸"), new h_2("spanish", "🇪🇸"), new h_2("it", "🇮🇹"), new h_2("ita", "🇮🇹"), new h_2("italian", "🇮🇹"), new h_2("pt", "🇵🇹"), new h_2("por", "🇵🇹"), new h_2("portuguese", "🇵🇹"), new h_2("ru", "🇷🇺"), new h_2("rus", "🇷🇺"), new h_2("russian", "🇷🇺"), new h_2("hi", "🇮🇳"), new h_2("hin", "🇮🇳"), new h_2("hindi", "🇮🇳"), new h_2("ja", "🇯🇵"), new h_2("jpn", "🇯🇵"), new h_2("japanese", "🇯🇵"), new h_2("ko", "🇰🇷"), new h_2("kor", "🇰🇷"), new h_2("korean", "🇰🇷"), new h_2("zh", "🇨🇳"), new h_2("chi", "🇨🇳"), new h_2("chinese", "🇨🇳"), new h_2("ar", "🇸🇦"), new h_2("ara", "🇸🇦"), new h_2("arabic", "🇸🇦"), new h_2("tr", "🇹🇷"), new h_2("tur", "🇹🇷"), new h_2("turkish", "🇹🇷"), new h_2("pl", "🇵🇱"), new h_2("pol", "🇵🇱"), new h_2("polish", "🇵🇱"), new h_2("nl", "🇳🇱"), new h_2("dut", "🇳🇱"), new h_2("dutch", "🇳🇱"));
}
