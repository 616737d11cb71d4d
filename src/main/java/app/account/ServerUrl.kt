package app.account

import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

/** Xtream server addresses as the app stores them. */
object ServerUrl {

    /** "host:8080" gives "http://host:8080/"; null when the text is no http(s) address. */
    fun normalize(url: String): String? {
        val text = url.trim()
        if (text.isEmpty()) return null
        val withScheme = if (text.contains("://")) text else "http://$text"
        val parsed = withScheme.toHttpUrlOrNull() ?: return null
        return parsed.toString().trimEnd('/') + "/"
    }
}
