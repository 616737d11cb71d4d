package app.media

import java.text.Normalizer

/**
 * Folds a display title to plain letters before matching: compatibility forms (styled or
 * superscript letters such as "ᴴᴰ") become their base letters and accents are dropped ("é" → "e").
 */
object TitleNormalizer {
    private val combiningMarks = Regex("\\p{Mn}+")

    @JvmStatic
    fun normalize(title: String?): String =
        combiningMarks.replace(Normalizer.normalize(title ?: "", Normalizer.Form.NFKD), "")
}
