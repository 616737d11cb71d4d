/*
 * Picks one of seven guide genres for a channel by case-insensitive substring tests on its name
 * and group title. Each genre carries a colour resource and the label shown beside programmes.
 */
package app.guide

import androidx.annotation.ColorRes
import java.util.Locale
import com.debridxtream.tv.R

/**
 * A channel's genre in the guide: the tint of its tiles and the name shown beside its programmes.
 */
enum class GuideGenre(@ColorRes val colorRes: Int, private val label: String) {
    NEWS(R.color.epg_genre_news, "News"),
    SPORTS(R.color.epg_genre_sports, "Sports"),
    MOVIES(R.color.epg_genre_movies, "Movies"),
    KIDS(R.color.epg_genre_kids, "Kids"),
    MUSIC(R.color.epg_genre_music, "Music"),
    ENTERTAINMENT(R.color.epg_genre_entertainment, "Entertainment"),
    GENERAL(R.color.epg_genre_general, "General");

    fun displayName(): String = label

    companion object {
        /** The genre a channel's name and group title suggest (moved here from CipherMacFactory). */
        @JvmStatic
        fun categorize(channelName: String?, groupTitle: String?): GuideGenre {
            // A null name or title becomes an empty string, so two nulls give " ", which matches
            // no keyword and falls to GENERAL.
            val query = (channelName ?: "") + " " + (groupTitle ?: "")
            val lower = query.lowercase(Locale.ROOT)
            // The first matching branch wins, so this order sets the priority. "ESPN News"
            // contains both "news" and "espn" and becomes NEWS. Keywords match anywhere in the
            // text, so a channel like "Sky 24" is NEWS through "24".
            return when {
                lower.containsAny("news", "cnn", "bbc", "aljazeera", "24") -> GuideGenre.NEWS
                lower.containsAny("sport", "espn", "football", "soccer", "cricket", "nba", "ufc", "bein") -> GuideGenre.SPORTS
                lower.containsAny("movie", "cinema", "film", "hbo", "cine") -> GuideGenre.MOVIES
                lower.containsAny("kid", "cartoon", "disney", "nick", "baby", "junior") -> GuideGenre.KIDS
                lower.containsAny("music", "mtv", "hits", "radio", "vevo") -> GuideGenre.MUSIC
                lower.containsAny("entertain", "drama", "series", "comedy", "show", "life") -> GuideGenre.ENTERTAINMENT
                else -> GuideGenre.GENERAL
            }
        }

        @JvmStatic
        fun String.containsAny(vararg keywords: String): Boolean {
            // Returns true as soon as one keyword is a substring of the receiver. With no keywords
            // it returns false.
            return keywords.any { this.contains(it) }
        }
    }
}
