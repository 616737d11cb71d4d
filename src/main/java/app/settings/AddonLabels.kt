/*
 * Builds the numbered lines of the Stremio addon list, one per stored addon URL, or a single hint
 * line when the list is empty.
 */
package app.settings

import android.net.Uri

/** The lines of the Stremio addon list: "1. host/first/path" per URL (split out of androidx.lifecycle.v0_2, role 6). */
class AddonLabels(private val b: List<String>) : () -> Array<CharSequence> {
    override fun invoke(): Array<CharSequence> {
            val list = b
            return if (list.isEmpty()) arrayOf(
                "No Stremio addons added yet.\nTap '+ Add Addon' below to add one."
            )
            else list.mapIndexed { i, item ->
                val raw = item
                try {
                    val uri = Uri.parse(raw)
                    val host = uri.host ?: "Stremio addon"
                    "${i + 1}. $host/${uri.pathSegments.take(2).joinToString("/")}"
                } catch (e: Exception) {
                    "${i + 1}. ${raw.take(60)}"
                }
            }.toTypedArray<CharSequence>()
    }
}
