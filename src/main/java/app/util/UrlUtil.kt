package app.util

/** Stream URLs for the log: the user and password segments of an Xtream path are masked. */
object UrlUtil {
    private val credentials = Regex("/(live|movie|series)/[^/]+/[^/]+/")

    fun redact(url: String?): String = url?.replace(credentials, "/$1/***/***/") ?: ""
}
