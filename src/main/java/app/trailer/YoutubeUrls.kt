package app.trailer

import java.net.URI
import java.util.Locale
import rl.k_2
import rl.m_2
import rl.u_2

object YoutubeUrls {
    val idValidator = k_2("")

    fun parseTrailer(raw: String?): ParsedTrailer? {
        val value = raw?.let { m_2.a1(it).toString() }.orEmpty()
        if (m_2.y0(value)) {
            return null
        }
        if (idValidator.d(value)) {
            return ParsedTrailer(value)
        }

        val normalized = if (
            u_2.l0(value, "http://", true) ||
            u_2.l0(value, "https://", true)
        ) {
            value
        } else {
            "https://$value"
        }

        val id = runCatching {
            val uri = URI(normalized)
            val host = uri.host.orEmpty().lowercase(Locale.ROOT)
            if (host == "" || u_2.d0(host, "", false)) {
                val trimmedPath = m_2.b1(uri.path, '/')
                m_2.W0('/', trimmedPath, trimmedPath)
                    .takeIf { idValidator.d(it) }
            } else if (host == "youtube.com" || u_2.d0(host, ".youtube.com", false)) {
                // Only the first matching query parameter is considered
                uri.rawQuery
                    ?.takeIf { !m_2.y0(it) }
                    ?.let { query -> m_2.N0(query, charArrayOf()).firstOrNull { entry -> m_2.W0('=', entry, entry) == "" } }
                    ?.let { m_2.S0('=', it, "") }
                    ?.takeIf { !m_2.y0(it) }
                    ?.takeIf(idValidator::d)
                    ?: extractPathId(uri.path)?.takeIf(idValidator::d)
            } else {
                null
            }
        }.getOrNull()

        return id?.let(::ParsedTrailer)
    }

    fun extractPathId(path: String?): String? {
        val segments = m_2.N0(m_2.b1(path.orEmpty(), '/'), charArrayOf())
            .filter { !m_2.y0(it) }

        if (segments.size < 2) {
            return null
        }

        return when (segments.first().lowercase(Locale.ROOT)) {
            "embed", "shorts", "live" -> segments.getOrNull(1)
            else -> null
        }
    }
}
