/*
 * Derives poster display helpers from text: a short uppercase tag, a resolution label taken from a
 * quality string, and a two-color palette and dark gradient background. The palette is picked from
 * the string's hash, so the same name always gets the same colors.
 */
package app.player

import android.graphics.drawable.GradientDrawable
import java.util.Locale

object PosterPalette {
    val PALETTES = listOf(
        intArrayOf(-15048780, -13269788),
        intArrayOf(-16724886, -16711800),
        intArrayOf(-4684277, -2838729),
        intArrayOf(-8635667, -5796870),
        intArrayOf(-2024076, -37976),
        intArrayOf(-1668608, -22016)
    )

    fun toTag(s: String?): String {
        if (s.isNullOrBlank()) return "TV"
        // Text up to the first colon is dropped. For example, "UK: BBC One" gives "BBC", and
        // "sports-hd", which has no colon, gives "SPOR".
        val clean = s.substringAfter(':').trim()
        val word = clean.split(' ', '-', '_').firstOrNull { w -> w.any { it.isLetterOrDigit() } }
            ?: return "TV"
        val letters = word.filter { it.isLetterOrDigit() }
        return letters.take(4).uppercase(Locale.getDefault())
    }

    fun resolutionLabel(quality: String?): String? {
        val q = quality?.uppercase(Locale.getDefault()) ?: return null
        // Order matters here: "4K" and "UHD" are checked first and "FHD" before "HD", because
        // "FHD" and "UHD" both contain "HD".
        return when {
            q.contains("4K") || q.contains("UHD") -> "4K UHD"
            q.contains("FHD") || q.contains("1080") -> "FHD"
            q.contains("HD") -> "HD"
            else -> null
        }
    }

    fun paletteFor(s: String?): IntArray {
        val hash = s?.hashCode() ?: 0
        // Taking abs of the remainder keeps negative hash codes in range. For example, a hash of
        // -7 gives -7 % 6 = -1, so index 1; a null string maps to index 0.
        val idx = Math.abs(hash % PALETTES.size)
        return PALETTES[idx]
    }

    fun backgroundFor(s: String?): GradientDrawable {
        val base = paletteFor(s)[0]
        // Each color channel of the first palette entry is scaled to 28%, so 200 becomes 56, and
        // the alpha is forced opaque.
        val r = ((base shr 16) and 0xFF) * 0.28f
        val g = ((base shr 8) and 0xFF) * 0.28f
        val b = (base and 0xFF) * 0.28f
        val dark = (0xFF shl 24) or (r.toInt() shl 16) or (g.toInt() shl 8) or b.toInt()
        return GradientDrawable(GradientDrawable.Orientation.TL_BR, intArrayOf(dark, -16381682))
    }
}
