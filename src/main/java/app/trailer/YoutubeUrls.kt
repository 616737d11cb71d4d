/*
 * Extracts a YouTube video id from a bare id or a youtu.be or youtube.com link, returning null
 * when no valid id is found. Input is trimmed, checked as a bare id, given an https scheme if it
 * has none, then parsed as a URI. On youtube.com the v query parameter is tried before an embed,
 * shorts or live path segment.
 */
package app.trailer

import java.net.URI
import java.util.Locale




object YoutubeUrls {
    /**
     * Exactly eleven letters, digits, underscores or hyphens; matches() requires the whole string
     * to fit.
     */
    val idValidator = Regex("[A-Za-z0-9_-]{11}")

    fun parseTrailer(raw: String?): ParsedTrailer? {
        val value = raw?.let { it.trim().toString() }.orEmpty()
        if (value.isBlank()) {
            return null
        }
        if (idValidator.matches(value)) {
            return ParsedTrailer(value)
        }

        val normalized = if (
            value.startsWith("http://", true) ||
            value.startsWith("https://", true)
        ) {
            value
        } else {
            "https://$value"
        }

        // Malformed URIs throw here and become null through getOrNull.
        val id = runCatching {
            val uri = URI(normalized)
            val host = uri.host.orEmpty().lowercase(Locale.ROOT)
            if (host == "youtu.be" || host.endsWith(".youtu.be", false)) {
                val trimmedPath = uri.path.trim('/')
                // Takes the first path segment, so youtu.be/ABCDEFGHIJK/x?t=5 yields ABCDEFGHIJK.
                trimmedPath.substringBefore('/', trimmedPath)
                    .takeIf { idValidator.matches(it) }
            } else if (host == "youtube.com" || host.endsWith(".youtube.com", false)) {
                // Only the first matching query parameter is considered
                uri.rawQuery
                    ?.takeIf { !it.isBlank() }
                    ?.let { query -> query.split('&').firstOrNull { entry -> entry.substringBefore('=', entry) == "v" } }
                    ?.let { it.substringAfter('=', "") }
                    ?.takeIf { !it.isBlank() }
                    ?.takeIf(idValidator::matches)
                    ?: extractPathId(uri.path)?.takeIf(idValidator::matches)
            } else {
                null
            }
        }.getOrNull()

        return id?.let(::ParsedTrailer)
    }

    /**
     * Returns the second segment unvalidated, so callers must still check it against idValidator.
     */
    fun extractPathId(path: String?): String? {
        val segments = path.orEmpty().trim('/').split('/')
            .filter { !it.isBlank() }

        if (segments.size < 2) {
            return null
        }

        return when (segments.first().lowercase(Locale.ROOT)) {
            "embed", "shorts", "live" -> segments.getOrNull(1)
            else -> null
        }
    }
}
