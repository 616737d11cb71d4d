package app.guide

import androidx.annotation.ColorRes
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
}
