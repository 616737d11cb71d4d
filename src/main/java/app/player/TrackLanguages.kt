package app.player

import androidx.media3.common.C
import androidx.media3.common.Tracks
import java.util.Locale

/** The languages of a stream's tracks. */
object TrackLanguages {
    /** Three-letter ISO 639-2 codes to the two-letter ones the app stores. */
    val iso3ToIso2: Map<String, String> = Locale.getISOLanguages().associateBy { runCatching { Locale(it).isO3Language }.getOrDefault(it) } +
        mapOf("fre" to "fr", "ger" to "de", "dut" to "nl", "chi" to "zh", "gre" to "el", "per" to "fa", "cze" to "cs", "rum" to "ro", "slo" to "sk")

    /** The audio and subtitle languages of [tracks], as event parameters. */
    fun describe(tracks: Tracks): Map<String, Any?> {
        fun languages(type: Int) = tracks.groups.filter { it.type == type }
            .flatMap { g -> (0 until g.length).mapNotNull { g.getTrackFormat(it).language } }.distinct().joinToString(",")
        return mapOf("audioLanguages" to languages(C.TRACK_TYPE_AUDIO), "textLanguages" to languages(C.TRACK_TYPE_TEXT))
    }
}
